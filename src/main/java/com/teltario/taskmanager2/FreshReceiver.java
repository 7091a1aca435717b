package com.teltario.taskmanager2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.onboost.FreeMemoryAnimation;

public class FreshReceiver
        extends BroadcastReceiver
{
    /**
     * Dispatches on the intent action. Unknown actions, and ntf_ACTION with a missing or unknown
     * ntf_type, do nothing.
     */
    public void onReceive(Context paramContext, Intent paramIntent)
    {
        ProcessCleaner localProcessCleaner = ProcessCleaner.getInstance(paramContext);
        if ("android.intent.action.SCREEN_OFF".equals(paramIntent.getAction()))
        {
            Log.d("FreshReceiver", "scree off of Freshrecerver in line 24");
            // Screen off always schedules 2003. Screen on schedules 2000 only while the widget is
            // enabled.
            localProcessCleaner.scheduleTimer(2003);
        }
        else if ("android.intent.action.SCREEN_ON".equals(paramIntent.getAction()))
        {
            // getInstance is called with the context before each static TaskPrefs call.
            TaskPrefs.getInstance(paramContext);
            if (TaskPrefs.isWidgetEnabled())
            {
                Log.d("FreshReceiver", "scree off of Freshrecerver in line 29");
                localProcessCleaner.scheduleTimer(2000);
            }
        }
        else if ("com.teltario.intent.action.FREE_MEMORY1".equals(paramIntent.getAction()))
        {
            Intent localIntent2 = new Intent(paramContext, FreeMemoryAnimation.class);
            localIntent2.putExtra("SHOW_BOOST_DONE", true);
            localIntent2.putExtra("SHOW_SYSTEM_OPTIMIZE", true);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
            localIntent2.setFlags(268435456);
            paramContext.startActivity(localIntent2);
        }
        else if ("android.intent.action.PACKAGE_ADDED".equals(paramIntent.getAction()))
        {
            Log.d("FreshReceiver", "PACKAGE_ADDED_ACT");
            localProcessCleaner.loadLauncherPackages();
        }
        else if ("ntf_ACTION".equals(paramIntent.getAction()))
        {
            String str = paramIntent.getStringExtra("ntf_type");
            // Comparing after the null check keeps a missing ntf_type extra from throwing.
            if ((str != null) && (str.equals("ignore")))
            {
                // Both notification choices dismiss the notification before acting.
                localProcessCleaner.cancelNotification();
                TaskPrefs.getInstance(paramContext);
                TaskPrefs.enableIgnoreNotification();
            }
            else if ((str != null) && (str.equals("auto_start")))
            {
                localProcessCleaner.cancelNotification();
                localProcessCleaner.openMobileManager();
            }
        }
    }
}
