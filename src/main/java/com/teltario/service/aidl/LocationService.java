package com.teltario.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The device's mobile manager service: the foreground location and app-op checks.
 */
public interface LocationService extends IInterface {
    String getLocation() throws RemoteException;

    int checkOp(int op, int uid, String packageName) throws RemoteException;
}
