/*
 * ServiceConnection for the mobile-manager service. Connecting sets ProcessCleaner's mobileBound
 * and stores the MobileManagerStub.asInterface wrapper in locationService; disconnecting clears
 * both. RestartCheckTask calls checkOp on locationService only while it is non-null.
 */
package com.teltario.taskmanager2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.teltario.remote.aidl.MobileManagerStub;

 final class IMobileManagerConnection
  implements ServiceConnection
{
  final ProcessCleaner taskManager;

  IMobileManagerConnection(ProcessCleaner taskManager)
  {
    this.taskManager = taskManager;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    Log.d("ControlCenter", "onIMobileManagerConnected");
    taskManager.mobileBound = true;
    taskManager.locationService = MobileManagerStub.asInterface(service);
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    Log.d("ControlCenter", "onIMobileManagerDisconnected");
    taskManager.locationService = null;
    taskManager.mobileBound = false;
  }
}
