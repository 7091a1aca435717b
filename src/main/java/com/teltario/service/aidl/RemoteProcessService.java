/*
 * Declares the five process calls that ControlCenterProxy and ControlCenterStub carry over Binder
 * as codes 1 to 5, in the order they are declared. Both list calls travel as a typed list of
 * RunningAppProcessInfo.
 */
package com.teltario.service.aidl;

import android.app.ActivityManager;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The device's process service, as ProcessCleaner and BoostServiceBinder call it.
 */
public interface RemoteProcessService extends IInterface {
    List<ActivityManager.RunningAppProcessInfo> getRunningProcessList() throws RemoteException;

    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() throws RemoteException;

    String getLocation() throws RemoteException;

    boolean forceKillProcesses(int[] pids, String reason, boolean secure) throws RemoteException;

    void forceStopPackage(String packageName) throws RemoteException;
}
