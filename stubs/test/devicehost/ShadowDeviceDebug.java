package devicehost;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

/**
 * Stand-in for the phone's /proc/meminfo, which Robolectric leaves empty: the total memory is the one
 * ActivityManager reports (ShadowActivityManager.setMemoryInfo), so MemInfoReader and ActivityManager
 * agree.
 */
@Implements(Debug.class)
public class ShadowDeviceDebug extends ShadowDebug {
    @Implementation
    protected static void getMemInfo(long[] outSizes) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // In kilobytes, as the kernel reports it.
        outSizes[Debug.MEMINFO_TOTAL] = info.totalMem / 1024;
    }
}
