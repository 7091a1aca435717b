/*
 * Drives the home-screen task widget. It builds the widget's RemoteViews from ProcessCleaner's
 * process count and memory readings, and turns the widget's button broadcasts into ProcessCleaner
 * actions. Taps arrive at onReceive as CLOSE_ONE_APP, CLOSE_ALL_APP or MANU_REFRESH broadcasts to
 * this class. TIMING_REFRESH comes from RefreshHandler, and BOOST runs the same cleanup as an
 * unwarned close-all. Most branches end by sending a what code to mHandler. onReceive fills
 * mContext and taskManager before passing standard widget broadcasts to super.onReceive, so
 * onUpdate and onDisabled can rely on them. The task list rows come from TaskWidgetService.
 */
package com.teltario.taskmanager2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.teltario.taskmanager2.analytics.AnalyticsManager;
import com.teltario.taskmanager2.activities.BoostWarning;
import com.teltario.taskmanager2.activities.CloseOneAppWarning;
import com.teltario.taskwidget.DummyService;
import com.teltario.taskwidget.R;

public class TaskWidgetProvider2
        extends AppWidgetProvider
{
    Context mContext;
    ProcessCleaner taskManager;
    private NotificationManager mNotificationManager;
    private ContentResolver mResolver;
    private static boolean widgetShown = false;
    /**
     * Static, so it lasts across broadcasts for the life of the process. It starts at 0, is raised
     * by onUpdate and by the first gated tap, and is never lowered in this class.
     */
    static int refreshCount = 0;
    AnalyticsManager analyticsManager;
    /**
     * Receives every what code that onReceive sends.
     */
    final Handler mHandler = new WidgetMessageHandler(this);

    /**
     * Makes the collection at task_list ask its RemoteViewsFactory for fresh data so the rows
     * reload. refreshWidgets calls this last, after the layout update.
     */
    static void notifyListChanged(Context context,int[] appWidgetIds){
        AppWidgetManager wm=AppWidgetManager.getInstance(context);
        wm.notifyAppWidgetViewDataChanged(appWidgetIds,R.id.task_list);
    }

    /**
     * Rebuilds the whole layout for every instance of this provider and records in TaskPrefs
     * whether any instance exists. TaskPrefs and string resources use mContext, while widget ids,
     * the package name and the intents use the passed context's application context.
     */
    final void refreshWidgets(Context context)
    {
        Context appContext = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        ComponentName componentname = new ComponentName(appContext, TaskWidgetProvider2.class);
        int appWidgetIds[] = AppWidgetManager.getInstance(appContext.getApplicationContext()).getAppWidgetIds(componentname);
        // With no instances, only the enabled flag is cleared and nothing is drawn.
        if (appWidgetIds.length <= 0){
            TaskPrefs.getInstance(mContext);
            TaskPrefs.setWidgetEnabled(false);
       }
        else {
            TaskPrefs.getInstance(mContext);
            TaskPrefs.setWidgetEnabled(true);
            RemoteViews remoteviews = new RemoteViews(appContext.getPackageName(), R.layout.initial_layout);
            RemoteViews refreshViews = new RemoteViews(appContext.getPackageName(), R.layout.manu_fresh1);
            // Replaces whatever initial_layout holds in manu_fresh with the manu_fresh1 layout.
            remoteviews.removeAllViews(R.id.manu_fresh);
            remoteviews.addView(R.id.manu_fresh, refreshViews);
            widgetShown = true;

            Intent serviceIntent = new Intent(appContext, TaskWidgetService.class);
            serviceIntent.putExtra("appWidgetId", 21);
            // Setting the data to the intent's own URI form puts the extras into what
            // Intent.filterEquals compares, so the service intent differs whenever its extras
            // differ.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteviews.setRemoteAdapter(R.id.task_list, serviceIntent);

            // Clicks on list rows merge each row's fill-in intent into this CLOSE_ONE_APP
            // template. onReceive then reads PROCESS_NAME and widget_option from the merged
            // intent.
            Intent closeOneAppIntent = new Intent(appContext, TaskWidgetProvider2.class);
            closeOneAppIntent.setAction("com.teltario.taskwidget.CLOSE_ONE_APP");
            closeOneAppIntent.putExtra("appWidgetId", 21);

            // Every PendingIntent here uses request code 0; their different actions keep them
            // distinct. FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            remoteviews.setPendingIntentTemplate(R.id.task_list,
                    PendingIntent.getBroadcast(appContext, 0, closeOneAppIntent, PendingIntent.FLAG_UPDATE_CURRENT));


            Intent closeAllAppIntent = new Intent(appContext, TaskWidgetProvider2.class);
            closeAllAppIntent.setAction("com.teltario.taskwidget.CLOSE_ALL_APP");
            remoteviews.setOnClickPendingIntent(R.id.cancel_all_btn,
                    PendingIntent.getBroadcast(appContext, 0, closeAllAppIntent, PendingIntent.FLAG_UPDATE_CURRENT));


            Intent refreshIntent = new Intent(appContext, TaskWidgetProvider2.class);
            refreshIntent.setAction("com.teltario.taskwidget.MANU_REFRESH");
            remoteviews.setOnClickPendingIntent(R.id.manu_fresh,
                    PendingIntent.getBroadcast(appContext, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));


            remoteviews.setViewVisibility(R.id.progressbar, View.GONE);
            // i is the process count. The label is singular for 0 or 1 and plural from 2 up, and
            // no_apps shows only when i is 0 or less. j holds first the string id and then the
            // visibility.
            int i = taskManager.getProcessCount();
            Bitmap numberBitmap = taskManager.createNumberBitmap(mContext, i);

            remoteviews.setImageViewBitmap(R.id.task_num, numberBitmap);

            int j = 0;
            if (i < 2) {
                j = R.string.title_task_number;
            }
            else {
                j = R.string.title_task_number_plural;
            }
            String label = mContext.getResources().getString(j);
            remoteviews.setTextViewText(R.id.task_num_label, label);
            if (i > 0)
                j = View.GONE;
            else
                j = View.VISIBLE;
            remoteviews.setViewVisibility(R.id.no_apps, j);
            // Both readings are divided by 1024 twice. Example: total 3072 and available 1024 give
            // the text "2048/3072MB".
            long availableMB = taskManager.getAvailableMemory() / 1024L / 1024L;
            long totalMB = ProcessCleaner.getTotalMemory() / 1024L / 1024L;
            String memoryText;
            if (taskManager.getAvailableMemory() != 0L)
                memoryText = totalMB - availableMB + "/" + totalMB + "MB";
            else {
                // With no available-memory reading, availableMB becomes the total, so the text and
                // the bar show 0 in use.
                availableMB = totalMB;
                memoryText = totalMB - availableMB + "/" + totalMB + "MB";
            }
            remoteviews.setTextViewText(R.id.total_mem_num, memoryText);

            // The percentage uses integer division: (3072 - 1024) * 100 / 3072 = 204800 / 3072 =
            // 66.
            remoteviews.setProgressBar(R.id.mem_progress, 100, (int) (((totalMB - availableMB) * 100L) / totalMB), false);

            appWidgetManager.updateAppWidget(appWidgetIds, remoteviews);
            // The bitmap is recycled only after updateAppWidget has sent the views that hold it.
            if (numberBitmap != null && !numberBitmap.isRecycled())
                numberBitmap.recycle();
            notifyListChanged(mContext, appWidgetIds);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        Log.d("TaskWidgetProvider2", "TaskWidgetProvider2 onAppWidgetOptionsChanged() ");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        Log.d("TaskWidgetProvider2", "TaskWidgetProvider2 onDeleted() ");
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance is removed. It stops auto boost, passes 2003 as screen off does
     * in FreshReceiver, and stops DummyService. taskManager is already set because onReceive
     * assigns it before super.onReceive dispatches here.
     */
    public void onDisabled(Context context)
    {
        Log.d("TaskWidgetProvider2", "TaskWidgetProvider2 onDisabled() ");
        taskManager.stopAutoBoost();
        taskManager.scheduleTimer(2003);
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, DummyService.class);
        context.stopService(serviceIntent);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        mNotificationManager = ((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        super.onEnabled(context);

        Log.d("TaskWidgetProvider2", "TaskWidgetProvider2 onEnabled() ");

        TaskPrefs.getInstance(context);
        TaskPrefs.setWidgetEnabled(true);
        if (taskManager == null)
        {
            taskManager = ProcessCleaner.getInstance(context);
        }
    }

    public void onReceive(Context context, Intent intent)
    {
        // Each helper is filled only when null, so mContext keeps the first context this instance
        // saw.
        if (mContext == null)
            mContext = context;
        if (taskManager == null)
            taskManager = ProcessCleaner.getInstance(mContext);
        if (mResolver == null)
            mResolver = this.mContext.getContentResolver();
        if (this.analyticsManager == null)
            analyticsManager = AnalyticsManager.getInstance(mContext);
        String action = intent.getAction();
        TaskPrefs.getInstance(mContext);
        Log.d("TaskWidgetProvider2", "onReceive =============ACTION =" + action);
        if ("com.teltario.taskwidget.CLOSE_ONE_APP".equals(action))
        {
            String app_name = intent.getStringExtra("PROCESS_NAME");
            // widget_option picks the row action. 0, the default when the extra is absent, and any
            // unknown code do nothing; each case ends in break, so the order of the labels doesn't
            // matter.
            switch (intent.getIntExtra("widget_option", 0))
            {
                case 1000:
                    // While refreshCount is 0, the tap only raises it to 1 and sends 209, so that
                    // first tap neither kills nor warns. Cases 1002 and 1003 below do the same.
                    if (refreshCount == 0)
                    {
                        refreshCount = 1 + refreshCount;
                        this.mHandler.sendEmptyMessage(209);
                        break;
                    }
                    // With the close-one warning enabled and the service bound, the user confirms
                    // in CloseOneAppWarning. Otherwise the app is killed directly, and the list
                    // refresh and 202 follow only when killApp returns true.
                    if ((TaskPrefs.isFsWarningCloseOneApp()) && (taskManager.isServiceBound()))
                    {
                        Intent warningIntent = new Intent();
                        warningIntent.setClass(mContext, CloseOneAppWarning.class);
                        warningIntent.putExtra("PROCESS_NAME", app_name);
                        warningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(warningIntent);
                    }
                    else if (taskManager.killApp(app_name, mContext))
                    {
                        taskManager.refreshSortedList();
                        mHandler.sendEmptyMessage(202);
                    }
                    break;
                default:
                    break;
                case 1004:
                    // PROCESS_NAME is used as the package name here. A package without a launch
                    // activity gives null, and the tap does nothing.
                    Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(app_name);
                    if (launchIntent != null)
                    {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(launchIntent);
                    }
                    break;

                case 1002:
                    if (refreshCount == 0){
                        refreshCount = 1 + refreshCount;
                        mHandler.sendEmptyMessage(209);
                    } else {
                        taskManager.enableAutoStart(mContext, app_name);
                        taskManager.refreshSortedList();
                        mHandler.sendEmptyMessage(205);
                    }
                    break;

                case 1003:
                    if (refreshCount == 0){
                        refreshCount = 1 + refreshCount;
                        mHandler.sendEmptyMessage(209);
                    } else {
                        taskManager.disableAutoStart(mContext, app_name);
                        taskManager.refreshSortedList();
                        mHandler.sendEmptyMessage(206);
                    }
                    break;
            }
        }
        else if ("com.teltario.taskwidget.CLOSE_ALL_APP".equals(action))
        {
            // Unlike the single-app gate, sending 209 here doesn't end the branch: the boost
            // checks below still run on the same tap.
            if (refreshCount == 0)
            {
                refreshCount = 1 + refreshCount;
                mHandler.sendEmptyMessage(209);
            }
            if (!TaskPrefs.isBoostAllowed()){
                // When boost isn't allowed, only 210 is sent and nothing is cleaned.
                mHandler.sendEmptyMessage(210);
            }else{
                TaskPrefs.getInstance(mContext);

                if ((TaskPrefs.isFsWarningBoost()) && (taskManager.isServiceBound())){
                    Intent closeAllWarningIntent = new Intent();
                    closeAllWarningIntent.setClass(mContext, BoostWarning.class);
                    closeAllWarningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(closeAllWarningIntent);
                }else{
                    // lowMemoryNotified is reset before runCleanup, a step the BOOST action
                    // doesn't take.
                    taskManager.lowMemoryNotified = false;
                    taskManager.runCleanup();
                    taskManager.refreshSortedList();
                    mHandler.sendEmptyMessage(203);
                 }
            }
        }else if ("com.teltario.taskwidget.MANU_REFRESH".equals(action))
        {
            // When boost isn't allowed, a manual refresh does nothing and sends no message.
            if(TaskPrefs.isBoostAllowed()){
                taskManager.updateProcessList(mContext);
                taskManager.refreshSortedList();
                mHandler.sendEmptyMessage(207);
            }

        } else if ("com.teltario.taskwidget.BOOST".equals(action))
        {
            // Runs cleanup with no boost-allowed check and no warning screen.
            taskManager.runCleanup();
            taskManager.refreshSortedList();
            mHandler.sendEmptyMessage(203);

        } else if ("com.teltario.taskwidget.TIMING_REFRESH".equals(action))

        {
            // lowMemoryFlag is cleared before the check, so each time it is raised it triggers at
            // most one check. Build.VERSION.SDK is the API level as a string: "23" gives 23 > 20
            // and the check runs, while a parse failure leaves i at 0 and skips it.
            if (taskManager.lowMemoryFlag){
                taskManager.lowMemoryFlag = false;
                int i = 0;
                try
                {
                    i = Integer.valueOf(Build.VERSION.SDK);
                }
                catch (NumberFormatException e)
                {
                    Log.e("TaskWidgetProvider2", e.toString());
                }
                if (i > 20){
                    taskManager.checkAndNotifyLowMemory();
                }
            }
            // The list refresh and 207 happen on every timer broadcast, whether or not the flag
            // was set.
            taskManager.refreshSortedList();
            mHandler.sendEmptyMessage(207);
        }else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action))
        {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, DummyService.class);
            context.startService(serviceIntent);
        }else{
            // Other widget broadcasts such as update, deleted and disabled go to
            // AppWidgetProvider's dispatch, which calls the overrides here. It is given mContext
            // rather than the incoming context.
            super.onReceive(this.mContext, intent);
        }
    }

    /**
     * Raising refreshCount lets the tap gates in onReceive pass after any update.
     * updateProcessList uses mContext, which onReceive set before dispatching here, and then
     * refreshWidgets redraws every instance.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Log.d("TaskWidgetProvider2", "TaskWidgetProvider2 onUpdate() ");
        refreshCount++;
        if (taskManager == null)
            taskManager = ProcessCleaner.getInstance(context);
        taskManager.scheduleTimer(2004);
        this.taskManager.updateProcessList(mContext);
        refreshWidgets(context.getApplicationContext());
    }
}
