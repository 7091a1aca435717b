/*
 * Turns MemoryProgressTask's message codes into changes on FreeMemoryActivity2's views, and closes
 * the screen on code 5. The values shown are not carried in the message. Each case reads
 * circleProgress, freeMemory and totalMemory from the activity when the message is handled, so the
 * sender must store them before it sends the code.
 */
package com.teltario.onboost;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.teltario.taskwidget.R;

/**
 * FreeMemoryActivity2's main-thread side of MemoryProgressTask: 3 a lap step, 6 a count-up step,
 * 4 the boost is over, 5 close.
 */
final class FreeMemoryHandler extends Handler {
    final FreeMemoryActivity2 activity;

    FreeMemoryHandler(FreeMemoryActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                // Only moves the ring, while case 6 also rewrites the percentage text.
                activity.progressCircle.setProgress(activity.circleProgress);
                break;
            case 6:
                activity.progressCircle.setProgressAndText(activity.circleProgress);
                break;
            case 4:
                // Used memory is derived as total minus free. The test expects total 4096 and free
                // 2048 to show "2048 MB free / 2048 MB used".
                activity.primaryText.setText(activity.getString(R.string.memoryStatus,
                        (int) activity.freeMemory, (int) (activity.totalMemory - activity.freeMemory)));
                activity.primaryTextContainer.setVisibility(View.VISIBLE);
                break;
            case 5:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
