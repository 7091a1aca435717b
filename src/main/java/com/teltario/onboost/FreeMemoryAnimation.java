/*
 * Activity that plays the boost animation and reports how much memory was freed. onCreate binds
 * the views, allows display over the lock screen, fixes the orientation and reads the start memory
 * readings and flags from the intent. onResume then either shows the finished state with a
 * freed-memory amount, or starts a three-second ValueAnimator from 0 to 100 whose listeners, given
 * this activity, drive the screen. showSavedMemory turns the stored amount into megabytes for the
 * label.
 */
package com.teltario.onboost;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltario.quickclean.SettingProvider;
import com.teltario.taskwidget.R;

public class FreeMemoryAnimation extends Activity {
    long startMemory;
    private long startInputMemory;
    private boolean showBoostDone;
    private boolean showSystemOptimize;
    BoostAnimationBase boostView;
    Handler mHandler = new Handler();
    ValueAnimator animator;
    Runnable animationRunnable = new MemoryPollRunnable(this);
    private TextView savedText;
    private View savedTextContainer;
    
    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_memory_animation);
        boostView = (BoostAnimationBase) findViewById(R.id.boostAnimation);
        savedTextContainer = findViewById(R.id.savedTextContainer);
        savedText = (TextView)findViewById(R.id.savedText);
        // Where there's a key guard, then solve keyguard condition
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardLocked()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        // Locking keeps the current orientation, so the screen does not rotate while the animation
        // plays.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        Intent intent = getIntent();
        startMemory = intent.getExtras().getLong("START_AVAIL_MEMO", 0); 
        showBoostDone = intent.getExtras().getBoolean("SHOW_BOOST_DONE", false);
        showSystemOptimize = intent.getExtras().getBoolean("SHOW_SYSTEM_OPTIMIZE", false);
        startInputMemory = intent.getExtras().getLong("START_INPUT_AVAIL_MEMORY", 0);
    }

    @Override
     protected void onResume () {
          super.onResume();

          if(showBoostDone){
              long elapsed = 0;
              long currentMemory = SettingProvider.getAvailableMemorySize(getContentResolver());
              // When the input reading is nonzero, the amount is measured against the lower of the
              // two start readings: start 600 MB, input start 500 MB and current 800 MB give 300
              // MB rather than 200 MB. The system optimize case reports 0.
              if (showSystemOptimize){
                  elapsed = 0;
              } else if (startInputMemory != 0 && startMemory > startInputMemory) {
                  elapsed = currentMemory - startInputMemory;
              } else {
                  elapsed = currentMemory - startMemory;
              }
              
              boostView.setElapsedTime(elapsed);
              boostView.setEndListener(new FinishOnAnimationEnd(this));
              boostView.showDone();
          } else {
              // The null check starts the animator only once per activity instance, so a later
              // resume does not restart it.
              if (animator == null) {
                  animator = ValueAnimator.ofInt(0, 100);
                  animator.setDuration(3000);
                  animator.addListener(new BoostAnimatorListener(this));
                  animator.addUpdateListener(new ProgressUpdateListener(this));
                  animator.start();
              }
          }
    }

    /**
     * Shows the memory saved, in MB, once the boost animation has ended.
     */
    void showSavedMemory() {
        // The byte count is divided by 1024 twice before the int cast, so 314572800 becomes 300
        // for the savedMemory format string.
        savedText.setText(getString(R.string.savedMemory, (int) (boostView.elapsedTime / 1024L / 1024L)));
        savedTextContainer.setVisibility(View.VISIBLE);
    }
}
