package com.teltario.mobilemanagerservice;

import android.app.AppOpsManager;
import android.content.Context;

import com.teltario.remote.aidl.MobileManagerStub;
import com.teltario.system.api.DoctorBoosterService;

/**
 * Stand-in for the phone's mobile manager service (com.teltario.mobilemanagerservice), which belongs
 * to the system, not to this app: app-op checks come from the host's AppOpsManager, the location from
 * the process service.
 */
public class MobileManagerService extends MobileManagerStub {
    private final AppOpsManager appOps;
    private final DoctorBoosterService processes;

    public MobileManagerService(Context context) {
        appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        processes = new DoctorBoosterService(context);
    }

    @Override
    public String getLocation() {
        return processes.getLocation();
    }

    @Override
    public int checkOp(int op, int uid, String packageName) {
        return appOps.checkOpNoThrow(op, uid, packageName);
    }
}
