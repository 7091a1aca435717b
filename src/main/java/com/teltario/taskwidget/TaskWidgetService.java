/*
 * Serves the widget list with a TaskRemoteViewsFactory built from the application context and the
 * binding intent.
 */
package com.teltario.taskwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TaskWidgetService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TaskRemoteViewsFactory(this.getApplicationContext(), intent);
    }
    
}
