/*
 * Routes system and app broadcasts to the shared ProcessCleaner. Screen off and screen on
 * reschedule its timer, and a package install reloads the launcher packages. FREE_MEMORY1 opens
 * the FreeMemoryAnimation screen, and ntf_ACTION handles the two notification buttons. Any other
 * action is ignored.
 */
package com.teltario.taskmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.onboost.FreeMemoryAnimation;

public class FreshReceiver
        extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        ProcessCleaner taskManager = ProcessCleaner.getInstance(context);
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            Log.d("FreshReceiver", "scree off of Freshrecerver in line 24");
            // Screen off always passes 2003. Screen on passes 2000 only while TaskPrefs reports
            // the widget enabled, so with no widget nothing is scheduled on wake.
            taskManager.scheduleTimer(2003);
        }
        else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
        {
            TaskPrefs.getInstance(context);
            if (TaskPrefs.isWidgetEnabled())
            {
                Log.d("FreshReceiver", "scree off of Freshrecerver in line 29");
                taskManager.scheduleTimer(2000);
            }
        }
        else if ("com.teltario.intent.action.FREE_MEMORY1".equals(intent.getAction()))
        {
            Intent animationIntent = new Intent(context, FreeMemoryAnimation.class);
            animationIntent.putExtra("SHOW_BOOST_DONE", true);
            animationIntent.putExtra("SHOW_SYSTEM_OPTIMIZE", true);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context,
            // which is not an activity.
            animationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(animationIntent);
        }
        else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            Log.d("FreshReceiver", "PACKAGE_ADDED_ACT");
            taskManager.loadLauncherPackages();
        }
        else if ("ntf_ACTION".equals(intent.getAction()))
        {
            String type = intent.getStringExtra("ntf_type");
            // A missing ntf_type or any unknown value does nothing. Both known types cancel the
            // notification first.
            if ((type != null) && (type.equals("ignore")))
            {
                taskManager.cancelNotification();
                TaskPrefs.getInstance(context);
                TaskPrefs.enableIgnoreNotification();
            }
            else if ((type != null) && (type.equals("auto_start")))
            {
                taskManager.cancelNotification();
                taskManager.openMobileManager();
            }
        }
    }
}
