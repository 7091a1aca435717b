package com.teltario.onboost;

import com.teltario.quickclean.SettingProvider;

import java.util.TimerTask;

final class MemoryProgressTask extends TimerTask {
    final FreeMemoryActivity2 activity;

    MemoryProgressTask(FreeMemoryActivity2 activity2) {
        activity = activity2;
    }

    private void animateProgress() {
        activity.isBoosting = false;
        activity.usedMemory = SettingProvider.getAvailableMemorySize(activity.mResolver) / 1024L / 1024L;
        activity.lastPercent = (int)((activity.totalMemory - activity.usedMemory) * 100L / activity.totalMemory);
        activity.statusCode = 0;
        while(activity.statusCode < activity.lastPercent) {
            FreeMemoryActivity2 activity2 = activity;
            activity2.statusCode = 1 + activity2.statusCode;
            activity.refresher.sendEmptyMessage(6);
            try {
                synchronized(Thread.currentThread()) {
                    Thread.currentThread().wait(9L);
                }
            }
            catch(InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
    }

    @Override
    public final void run() {
        activity.isBoosting = true;
        activity.statusCode = 0;
        int rounds = 0;
        while(activity.isBoosting) {
            if(activity.statusCode > 100) {
                // Stop once the boost reports completion, or after a few laps regardless
                if(++rounds > 0 && SettingProvider.isStopAnimation(activity.mResolver)) {
                    animateProgress();
                    activity.isBoosting = false;
                    break;
                }
                if(rounds > 3) {
                    animateProgress();
                    activity.isBoosting = false;
                    break;
                }
                activity.statusCode = activity.statusCode % 100;
            }
            FreeMemoryActivity2 activity2 = activity;
            activity2.statusCode = 1 + activity2.statusCode;
            activity.refresher.sendEmptyMessage(3);
            try {
                synchronized(Thread.currentThread()) {
                    Thread.currentThread().wait(14L);
                }
            }
            catch(InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
        activity.refresher.sendEmptyMessage(4);
        activity.refresher.sendEmptyMessageDelayed(5, 2000L);
    }
}
