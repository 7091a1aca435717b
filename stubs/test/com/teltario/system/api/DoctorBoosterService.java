package com.teltario.system.api;

import android.app.ActivityManager;
import android.content.Context;

import com.teltario.remote.aidl.ControlCenterStub;

import devicehost.ShadowDeviceActivityManager;

import java.util.List;

import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the phone's process service (action com.teltario.system.api.DoctorBoosterService),
 * which belongs to the system, not to this app: it answers from and acts on the host's
 * ActivityManager.
 */
public class DoctorBoosterService extends ControlCenterStub {
    private final ActivityManager am;

    public DoctorBoosterService(Context context) {
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningProcessList() {
        return am.getRunningAppProcesses();
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        return am.getRunningAppProcesses();
    }

    /** The foreground task's package. */
    @Override
    public String getLocation() {
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
    }

    @Override
    public boolean forceKillProcesses(int[] pids, String reason, boolean secure) {
        ((ShadowDeviceActivityManager) Shadow.extract(am)).killPids(pids);
        return true;
    }

    @Override
    public void forceStopPackage(String packageName) {
        am.forceStopPackage(packageName);
    }
}
