/*
 * Shows a title-less dialog asking whether to close one app, named by the PROCESS_NAME intent
 * extra. It wires the decline and confirm buttons to CloseNoListener and CloseYesListener, which
 * read the checkbox, process name and cleaner singleton straight from this activity's fields.
 */
package com.teltario.taskmanager2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltario.taskmanager2.ProcessCleaner;
import com.teltario.taskwidget.R;

public class CloseOneAppWarning extends Activity {

    ProcessCleaner taskManagerState;
    CheckBox alwaysCloseCheck;
    private TextView closeYesButton, closeNoButton;
    String processName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        taskManagerState = ProcessCleaner.getInstance(this);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.warning_close_one_app);
        
        alwaysCloseCheck = (CheckBox) findViewById(R.id.cb_alway_close);
        closeNoButton    = (TextView) findViewById(R.id.btn_close_no);
        closeYesButton   = (TextView) findViewById(R.id.btn_close_yes);
        // Null when the launching intent has no PROCESS_NAME extra; the value goes as is to
        // killApp on confirm.
        processName = getIntent().getStringExtra("PROCESS_NAME");

        closeNoButton    .setOnClickListener(new CloseNoListener(this));
        closeYesButton   .setOnClickListener(new CloseYesListener(this));
    }
}
