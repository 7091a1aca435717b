package com.teltario.taskmanager2;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Supplies the task_list adapter. Each bind gets a new factory over the application context.
 */
public class TaskWidgetService
        extends RemoteViewsService
{
    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent){
        return new WidgetListFactory(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
    {
        // If the process is killed, the service is restarted with the last intent.
        return START_REDELIVER_INTENT;
    }
}
