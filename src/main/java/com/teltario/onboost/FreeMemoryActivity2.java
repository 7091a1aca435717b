/*
 * Activity that shows how much memory is in use as a percentage on a CircleProgressBar, then
 * leaves further updates to a timer task. onCreate binds the views, hides the primary text block
 * and lets the window show above the lock screen. onResume reads the byte counts passed in the
 * launching intent, converts them to megabytes, sets the circle's label and schedules a fresh
 * MemoryProgressTask, which receives this activity. onDestroy ends the whole process.
 */
package com.teltario.onboost;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.taskwidget.R;

import java.util.Timer;

public class FreeMemoryActivity2 extends Activity {

    TextView primaryText = null;
    LinearLayout primaryTextContainer = null;
    private TextView secondaryText = null;
    private LinearLayout secondaryTextContainer = null;
    CircleProgressBar progressCircle = null;

    long availMemory, totalMemory, freeMemory;
    int circleProgress;
    private int percentUsed;
    ContentResolver mResolver;
    boolean isBoosting;
    private final int phaseOne = 9, phaseTwo = 14, phaseThree = 2, phaseFour = 3, phaseFive = 4, phaseSix = 5, phaseSeven = 6;
    int lastPercent;
    private MemoryProgressTask pollTask;
    FreeMemoryHandler refresher = null;
    private Timer timer = null;
    
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_circle_bar);
        refresher = new FreeMemoryHandler(this);
        primaryText = (TextView) findViewById(R.id.textView1);
        primaryTextContainer = (LinearLayout) findViewById(R.id.textView1LinearLO);
        primaryText.setTypeface(Typeface.create("Roboto", Typeface.NORMAL));
        primaryTextContainer.setVisibility(View.GONE);
        secondaryText = (TextView) findViewById(R.id.textView2);
        secondaryTextContainer = (LinearLayout) findViewById(R.id.textView2LinearLO);
        secondaryText.setTypeface(Typeface.create("Roboto", Typeface.NORMAL));
        progressCircle = (CircleProgressBar) findViewById(R.id.circleprogress);
        if (mResolver == null) {
            mResolver = getContentResolver();
        }
        // Solve keyguard condition
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardLocked()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// System.exit ends the app process as a whole, not just this activity, so nothing else in
    	// it survives the close.
    	System.exit(0);
    }

    @Override
    protected void onResume() {
    	long startAvailMemo = 0;
    	long totalMemo = 0;
		
        Intent intent = getIntent();
        startAvailMemo = intent.getExtras().getLong("START_AVAIL_MEMO", 0); 
        totalMemo = intent.getExtras().getLong("TOTAL_MEMO", 0);
        
        availMemory = startAvailMemo; 
        // Two integer divisions by 1024 turn bytes into whole megabytes, dropping the remainder.
        if (availMemory > 0) {
        	availMemory = availMemory / 1024 / 1024;
        }
        totalMemory = totalMemo; 
        if (totalMemory > 0) {
        	totalMemory = totalMemory / 1024 / 1024;
        }
        // For example, total 2048 MB and available 512 MB give (1536 * 100) / 2048 = 75;
        // multiplying before dividing keeps integer division from rounding the ratio to 0.
        percentUsed = (int) ((totalMemory - availMemory) * 100 / totalMemory);
        
        // setDisplayProgress shows the figure as text only and leaves the ring empty.
        progressCircle.setDisplayProgress(percentUsed);
        
        // The timer of an earlier resume ends after any task it is running.
        if (timer != null){
        	timer.cancel();
        }
        timer = new Timer();
        if (timer != null){
    		// Any earlier task is cancelled so a stale one never runs alongside the new one; the
    		// new task runs once, 100 ms after this resume.
    		if (pollTask != null){ //avoid duplication
        		pollTask.cancel();
    		}
    		pollTask = new MemoryProgressTask(this);
        	timer.schedule(pollTask, 100);
        }
    	
        super.onResume();
    }
}
