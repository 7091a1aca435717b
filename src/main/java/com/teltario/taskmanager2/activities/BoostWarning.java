/*
 * Shows a title-less boost confirmation dialog and gives its confirm button to BoostClickListener.
 * That listener reads this activity's package-private fields, so they are all filled before it is
 * attached.
 */
package com.teltario.taskmanager2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltario.taskmanager2.ProcessCleaner;
import com.teltario.taskmanager2.analytics.AnalyticsManager;
import com.teltario.taskwidget.R;

public class BoostWarning extends Activity {

    ProcessCleaner taskManagerState;
    CheckBox alwaysBoostCheck;
    private TextView boostYesButton;
    AnalyticsManager analyticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both singletons are set before the listener is created, so a tap never finds them null.
        taskManagerState = ProcessCleaner.getInstance(this);
        analyticsManager = AnalyticsManager.getInstance(this);

        // Android only accepts window feature requests before content is added, so this must
        // precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.warning_boost);

        alwaysBoostCheck = (CheckBox) findViewById(R.id.cb_alway_boost);
        boostYesButton = (TextView) findViewById(R.id.btn_boost_yes);

        boostYesButton.setOnClickListener(new BoostClickListener(this));
    }
}
