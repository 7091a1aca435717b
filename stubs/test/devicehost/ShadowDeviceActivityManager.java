package devicehost;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Stand-in for the phone's own memory figures, which Robolectric lacks: each process's PSS as a run
 * sets it, and kills that take the killed processes off the running list and give their memory back
 * to the available figure. Registered for every test and for the start in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {
    private static final Map<Integer, Integer> pssKbByPid = new HashMap<Integer, Integer>();

    /** Sets a running process's total PSS, in kilobytes. */
    public static void setPss(int pid, int pssKb) {
        pssKbByPid.put(pid, pssKb);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = pssKbByPid.get(pids[i]);
            infos[i].otherPss = pss == null ? 0 : pss;
        }
        return infos;
    }

    /** A new list each call, as the device hands out. */
    @Override
    @Implementation
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        return processes == null ? new ArrayList<ActivityManager.RunningAppProcessInfo>()
                : new ArrayList<ActivityManager.RunningAppProcessInfo>(processes);
    }

    /** Kills the package's processes that run as a service or in the background, as the device does. */
    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        kill(p -> inPackage(p, packageName) && p.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        super.killBackgroundProcesses(packageName);
    }

    /** Kills every process of the package. */
    @Override
    @Implementation
    protected void forceStopPackage(String packageName) {
        kill(p -> inPackage(p, packageName));
        super.forceStopPackage(packageName);
    }

    /** Kills the processes with these pids. */
    public void killPids(int[] pids) {
        kill(p -> Arrays.stream(pids).anyMatch(pid -> pid == p.pid));
    }

    private static boolean inPackage(ActivityManager.RunningAppProcessInfo p, String packageName) {
        return p.pkgList != null && Arrays.asList(p.pkgList).contains(packageName);
    }

    private void kill(Predicate<ActivityManager.RunningAppProcessInfo> killed) {
        List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        long freed = 0;
        for (ActivityManager.RunningAppProcessInfo p : getRunningAppProcesses()) {
            if (killed.test(p)) {
                Integer pss = pssKbByPid.remove(p.pid);
                freed += pss == null ? 0 : pss * 1024L;
            } else {
                left.add(p);
            }
        }
        setProcesses(left);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        getMemoryInfo(info);
        info.availMem += freed;
        setMemoryInfo(info);
    }

    @Resetter
    public static void reset() {
        pssKbByPid.clear();
        ShadowActivityManager.reset();
    }
}
