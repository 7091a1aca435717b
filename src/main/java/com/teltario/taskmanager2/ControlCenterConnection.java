/*
 * ServiceConnection that publishes the control-center binder to the shared ProcessCleaner. On
 * connect it sets isBound and stores the ControlCenterStub.asInterface wrapper in remoteService;
 * on disconnect it clears both. RestartCheckTask null-checks remoteService and falls back to
 * ActivityManager when it is null.
 */
package com.teltario.taskmanager2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.teltario.remote.aidl.ControlCenterStub;

final class ControlCenterConnection
        implements ServiceConnection {
    final ProcessCleaner taskManager;

    ControlCenterConnection(ProcessCleaner taskManager){
        this.taskManager = taskManager;
    }

    public final void onServiceConnected(ComponentName name, IBinder service){
        Log.d("ControlCenter", "onServiceConnected");
        taskManager.isBound = true;
        taskManager.remoteService = ControlCenterStub.asInterface(service);
    }

    public final void onServiceDisconnected(ComponentName name){
        Log.d("ControlCenter", "onServiceDisconnected");
        taskManager.remoteService = null;
        taskManager.isBound = false;
    }
}
