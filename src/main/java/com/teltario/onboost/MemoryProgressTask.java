/*
 * Drives a circular progress indicator from a timer thread by updating shared fields on the
 * activity and sending numbered messages to its refresher handler. run spins the circle from 0
 * past 100 repeatedly until the boost signals stop or a lap limit is hit, then animateProgress
 * counts up once to the real used-memory percentage. The handler reads circleProgress on each
 * message; after the loop, run sends 4, and 5 two seconds later.
 */
package com.teltario.onboost;

import com.teltario.quickclean.SettingProvider;

import java.util.TimerTask;

final class MemoryProgressTask extends TimerTask {
    final FreeMemoryActivity2 activity;

    MemoryProgressTask(FreeMemoryActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Converts bytes to megabytes and computes the used percent; e.g. totalMemory 2048 and
     * freeMemory 512 give (1536*100)/2048 = 75, so the loop sends message 6 seventy-five times, 9
     * ms apart. totalMemory must be in megabytes and nonzero.
     */
    private void animateProgress() {
        activity.isBoosting = false;
        activity.freeMemory = SettingProvider.getAvailableMemorySize(activity.mResolver) / 1024L / 1024L;
        activity.lastPercent = (int)((activity.totalMemory - activity.freeMemory) * 100L / activity.totalMemory);
        activity.circleProgress = 0;
        while(activity.circleProgress < activity.lastPercent) {
            activity.circleProgress = 1 + activity.circleProgress;
            activity.refresher.sendEmptyMessage(6);
            try {
                // Waiting on the current thread's own monitor with a timeout works as a short
                // sleep; the synchronized block is required to own that monitor.
                synchronized(Thread.currentThread()) {
                    Thread.currentThread().wait(9L);
                }
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void run() {
        activity.isBoosting = true;
        activity.circleProgress = 0;
        int rounds = 0;
        while(activity.isBoosting) {
            // A lap ends when the counter passes 100; the modulo turns 101 into 1, and the
            // increment below continues from 2.
            if(activity.circleProgress > 100) {
                // Stop once the boost reports completion, or after a few laps regardless
                if(++rounds > 0 && SettingProvider.isStopAnimation(activity.mResolver)) {
                    animateProgress();
                    activity.isBoosting = false;
                    break;
                }
                // rounds counts laps, so the fourth lap that has not seen the stop flag ends the
                // loop.
                if(rounds > 3) {
                    animateProgress();
                    activity.isBoosting = false;
                    break;
                }
                activity.circleProgress = activity.circleProgress % 100;
            }
            activity.circleProgress = 1 + activity.circleProgress;
            activity.refresher.sendEmptyMessage(3);
            try {
                synchronized(Thread.currentThread()) {
                    Thread.currentThread().wait(14L);
                }
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached after either exit above, or when another thread clears isBoosting.
        activity.refresher.sendEmptyMessage(4);
        activity.refresher.sendEmptyMessageDelayed(5, 2000L);
    }
}
