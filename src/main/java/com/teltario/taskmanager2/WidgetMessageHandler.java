/*
 * Handles numbered messages for TaskWidgetProvider2, using that provider's context, task manager
 * and analytics manager. Each message first looks up the ids of all instances of that widget and
 * makes sure TaskPrefs is initialized, since the boost and widget-enabled checks read it.
 * Depending on the code it refreshes the widgets, tells their lists the data changed, schedules a
 * timer code on the task manager, or broadcasts the FREE_MEMORY1 action; unknown codes do nothing.
 */
package com.teltario.taskmanager2;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class WidgetMessageHandler extends Handler {
    final TaskWidgetProvider2 widgetProvider;
    
    WidgetMessageHandler(TaskWidgetProvider2 widgetProvider) {
        this.widgetProvider = widgetProvider;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        Log.d("TaskWidgetProvider2" , "handleMessage() MSG NO. = " + msg.what);
        ComponentName thisWidget = new ComponentName(widgetProvider.mContext.getApplicationContext(), TaskWidgetProvider2.class);
        int[] ids = AppWidgetManager.getInstance(widgetProvider.mContext.getApplicationContext()).getAppWidgetIds(thisWidget);
        TaskPrefs.getInstance(widgetProvider.mContext);
        switch (msg.what){
            case 202:
                widgetProvider.refreshWidgets(widgetProvider.mContext);
                break;
            case 203:
                // The analytics event is sent for every boost request, including ones refused by
                // the ten-second limit.
                widgetProvider.analyticsManager.sendEvent("TaskManager/Action", "Boost", "TaskManager", Long.valueOf(0));
                if (TaskPrefs.isBoostAllowed()) {
                    // Storing the time before refreshing means a second 203 arriving three seconds
                    // later finds a 3000 ms gap and takes the broadcast branch instead.
                    TaskPrefs.setBoostTime(System.currentTimeMillis());
                    widgetProvider.refreshWidgets(widgetProvider.mContext);
                    widgetProvider.taskManager.scheduleTimer(2001);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.teltario.intent.action.FREE_MEMORY1");
                    widgetProvider.mContext.sendBroadcast(intent);
                }
                break;
            case 205:
                TaskWidgetProvider2.notifyListChanged(widgetProvider.mContext, ids);
                break;
            case 206:
                TaskWidgetProvider2.notifyListChanged(widgetProvider.mContext, ids);
                break;
            case 207:
                widgetProvider.refreshWidgets(widgetProvider.mContext);
                break;
            case 208:
                widgetProvider.refreshWidgets(widgetProvider.mContext);
                // The widget_enable flag, false by default, chooses between timer codes 2003 and
                // 2001.
                if (!TaskPrefs.isWidgetEnabled()) {
                    widgetProvider.taskManager.scheduleTimer(2003);
                } else {
                    widgetProvider.taskManager.scheduleTimer(2001);
                }
                break;
            case 209:
                widgetProvider.refreshWidgets(widgetProvider.mContext);
                widgetProvider.taskManager.scheduleTimer(2004);
                break;
            case 210:
                Intent boostMem = new Intent();
                boostMem.setAction("com.teltario.intent.action.FREE_MEMORY1");
                widgetProvider.mContext.sendBroadcast(boostMem);
                break;
            default:
                break;
        }
    }
}
