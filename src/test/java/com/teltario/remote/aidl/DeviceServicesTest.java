/*
 * Checks the widget's close and cleanup actions when DeviceServices supplies the phone's process
 * and mobile manager services, and checks that the AIDL proxies carry calls to real service
 * objects. withServices installs the services, makes a music activity the top task, places a
 * TaskWidgetProvider2 widget and turns off both confirmation warnings. With the warnings off,
 * CLOSE_ONE_APP and CLOSE_ALL_APP act at once instead of opening a dialog. send makes each intent
 * explicit for the provider and hands it to Device.deliver. The restart test reads analytics hits
 * from the GAv3 log tag and polls with a timeout, because its checks finish on worker threads.
 */
package com.teltario.remote.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.teltario.analytics.AnalyticsSettings;
import com.teltario.mobilemanagerservice.MobileManagerService;
import com.teltario.system.api.DoctorBoosterService;
import com.teltario.taskmanager2.ProcessCleaner;
import com.teltario.taskmanager2.TaskPrefs;
import com.teltario.taskmanager2.TaskWidgetProvider2;
import com.teltario.taskwidget.Device;

import devicehost.DeviceServices;

import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 31: with the phone's process and mobile manager services bound. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    /**
     * The standard phone from Device: Mail, Maps, Music and News running, plus System UI and the
     * app's own process.
     */
    private final Device device = new Device().standard();

    private void withServices() {
        DeviceServices.install(device.app);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.example.music", "com.example.music.Main");
        // The cleanup test expects this top activity's package, com.example.music, as pkg_activity
        // in the first insert the app makes.
        shadowOf(device.am).setTasks(List.of(top));
        device.addWidget(TaskWidgetProvider2.class);
        // With the warnings left on, these actions start BoostWarning or CloseOneAppWarning
        // instead of acting, as TaskManagerWidgetTest shows.
        TaskPrefs.disableFsWarningBoost();
        TaskPrefs.disableFsWarningCloseOneApp();
    }

    private void send(Intent intent) {
        // deliver finds the receiver by the intent's component class name, so the component must
        // be set; it throws AssertionError if no registered receiver has that class.
        device.deliver(intent.setComponent(new ComponentName(device.app, TaskWidgetProvider2.class)));
    }

    @Test
    public void closingOneAppForceStopsItThroughTheProcessService() {
        withServices();
        // Option 1000 is the row action that closes one app, and PROCESS_NAME names the package to
        // close.
        send(new Intent("com.teltario.taskwidget.CLOSE_ONE_APP").putExtra("widget_option", 1000).putExtra("PROCESS_NAME", "com.example.mail"));
        assertTrue(shadowOf(device.am).isPackageForceStopped("com.example.mail"));
        assertFalse(device.isRunning("com.example.mail"));
    }

    @Test
    public void cleanupWritesTheLocationAndKillsTheBlackList() {
        withServices();
        // An extra process started after the standard ones (pid 3001, importance 300, 50 MB PSS);
        // the cleanup is expected to stop it.
        device.run("com.example.heavyservice", "com.example.heavyservice", 3001, 300, 50);
        // A manual refresh first rescans, so the cleanup's list includes the process added just
        // above.
        send(new Intent("com.teltario.taskwidget.MANU_REFRESH"));
        send(new Intent("com.teltario.taskwidget.CLOSE_ALL_APP"));
        // Robolectric records each insert through the resolver in order, so index 0 is the first
        // row written during the cleanup.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(device.app.getContentResolver()).getInsertStatements();
        assertEquals("content://com.teltario.focusapplistener.DisplayTimeInfoProvider/displayTimeInfo", inserts.get(0).getUri().toString());
        assertEquals("com.example.music", inserts.get(0).getContentValues().getAsString("pkg_activity"));
        assertFalse(device.isRunning("com.example.heavyservice"));
    }

    private List<String> restartHits() {
        // Keeps only the log messages of the restart check's event, so the assertions below can
        // match on their parameters.
        return ShadowLog.getLogsForTag("GAv3").stream().map(l -> l.msg).filter(m -> m.contains("RestartsAfterBoost_5sec")).toList();
    }

    @Test
    public void restartCheckReportsRestartsWithTheAutoRunOp() throws Exception {
        // a pool of its own, so this cleanup's checks do not queue behind those of earlier tests
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // Analytics setting 1 lets hits go out; with 0 no hit is logged, as AnalyticsTest shows.
        Settings.System.putInt(device.app.getContentResolver(), AnalyticsSettings.KEY, 1);
        withServices();
        // Device.install gives this uid as 10000 plus the absolute value of the package hash
        // modulo 1000, and setMode needs the same uid.
        int mailUid = device.app.getPackageManager().getApplicationInfo("com.example.mail", 0).uid;
        ((AppOpsManager) device.app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(ProcessCleaner.OP_AUTO_RUN, mailUid, "com.example.mail", AppOpsManager.MODE_ERRORED);
        send(new Intent("com.teltario.taskwidget.CLOSE_ALL_APP"));
        // News comes back under pid 2105 instead of its standard 2005, which is the restarted case
        // expected to be reported as Allow with value 1.
        device.run("com.example.news", "com.example.news", 2105, 400, 15);
        // Maps is killed by the cleanup and then uninstalled, so its op can no longer be checked;
        // it is expected as Unknown with value 0.
        shadowOf(device.app.getPackageManager()).deletePackage("com.example.maps");
        // killed and gone, its auto-run op denied; killed and back under a new pid, allowed; killed
        // and uninstalled, its op unknown
        device.waitFor(() -> restartHits().stream().anyMatch(m -> m.contains("&ea=com.example.mail") && m.contains("&el=Deny") && m.contains("&ev=0"))
                && restartHits().stream().anyMatch(m -> m.contains("&ea=com.example.news") && m.contains("&el=Allow") && m.contains("&ev=1"))
                && restartHits().stream().anyMatch(m -> m.contains("&ea=com.example.maps") && m.contains("&el=Unknown") && m.contains("&ev=0")), 10000);
    }

    private static List<Integer> pids(List<ActivityManager.RunningAppProcessInfo> processes) {
        // Sorting the pids makes the comparison independent of the order each source lists
        // processes in.
        return processes.stream().map(p -> p.pid).sorted().toList();
    }

    @Test
    public void proxiesCarryTheCallsThroughRealTransactions() throws Exception {
        // One real service object is used both behind the proxy and for the asInterface check at
        // the end.
        DoctorBoosterService processService = new DoctorBoosterService(device.app);
        ControlCenterProxy processes = new ControlCenterProxy(processService);
        // The proxy's list must have the same pids as the device's own list.
        assertEquals(pids(device.running()), pids(processes.getRunningProcessList()));
        assertEquals(pids(device.running()), pids(processes.getRunningAppProcesses()));
        // Pid 2001 is the mail process of the standard phone, so the kill shows up as mail no
        // longer running.
        assertTrue(processes.forceKillProcesses(new int[] {2001}, "ForceKill", false));
        assertFalse(device.isRunning("com.example.mail"));
        processes.forceStopPackage("com.example.news");
        assertTrue(shadowOf(device.am).isPackageForceStopped("com.example.news"));

        MobileManagerProxy mobile = new MobileManagerProxy(new MobileManagerService(device.app));
        // Maps has no op mode set in this test, and checkOp is expected to return MODE_ALLOWED.
        assertEquals(AppOpsManager.MODE_ALLOWED, mobile.checkOp(ProcessCleaner.OP_AUTO_RUN, 10001, "com.example.maps"));
        assertEquals(null, mobile.getLocation());
        // asInterface on an object in the same process returns that object itself rather than a
        // proxy, as generated AIDL stubs do through queryLocalInterface.
        assertTrue(ControlCenterStub.asInterface(processService) == processService);
        // Null in gives null out.
        assertEquals(null, MobileManagerStub.asInterface(null));
    }
}
