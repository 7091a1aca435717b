/*
 * Android service that, on creation, fetches the cleaner and preference singletons, listens for
 * screen on and off broadcasts through a FreshReceiver, and schedules a cleaner timer whose code
 * depends on whether the widget is enabled. Bound clients get a Messenger backed by
 * ServiceHandler, and onDestroy unregisters the receiver.
 */
package com.teltario.taskwidget;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.teltario.taskmanager2.FreshReceiver;
import com.teltario.taskmanager2.ProcessCleaner;
import com.teltario.taskmanager2.TaskPrefs;

public class DummyService extends Service {
    
    final Messenger mMessenger;
    private ProcessCleaner taskManagerState;
    private TaskPrefs widgetHelper;
    private FreshReceiver freshReceiver;

    public DummyService() {
        // Built in the constructor, before onCreate, so onBind can return its binder whenever a
        // client binds.
        this.mMessenger = new Messenger(new ServiceHandler(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("DummyService", "onBind");
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        Log.i("DummyService", "onCreate");

        this.taskManagerState = ProcessCleaner.getInstance(getApplicationContext());
        this.widgetHelper = TaskPrefs.getInstance(getApplicationContext());
        this.freshReceiver = new FreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(this.freshReceiver, filter);
        // scheduleTimer gets 2003 when the widget is disabled and 2000 when it is enabled.
        if(TaskPrefs.isWidgetEnabled() == false)
        {
            this.taskManagerState.scheduleTimer(2003);
        } else {
            this.taskManagerState.scheduleTimer(2000);
        }
    }

    @Override
    public void onDestroy() {
        Log.i("DummyService", "onDestroy");

        // The receiver registered in onCreate must be unregistered here, or Android reports it as
        // leaked.
        if(this.freshReceiver != null)
        {
            unregisterReceiver(this.freshReceiver);
        }
    }
}
