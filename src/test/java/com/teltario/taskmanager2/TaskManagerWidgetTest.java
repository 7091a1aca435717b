/*
 * Checks the task manager widget as a home screen drives it. Device.standard supplies the apps and
 * processes, addWidget sends the first APPWIDGET_UPDATE, send delivers a named action to
 * TaskWidgetProvider2, and click imitates a row click with an option code and a package. The
 * option codes used here are 1000 to close an app, 1002 to lock it, 1003 to unlock it and 1004 to
 * open it. Results are read from the widget's RemoteViews, the rows rebuilt from
 * TaskWidgetService, the activities Robolectric records as started, and whether a package still
 * has a process.
 */
package com.teltario.taskmanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.teltario.onboost.FreeMemoryAnimation;
import com.teltario.taskmanager2.activities.BoostWarning;
import com.teltario.taskmanager2.activities.CloseOneAppWarning;
import com.teltario.taskwidget.Device;
import com.teltario.taskwidget.DummyService;
import com.teltario.taskwidget.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "task manager" widget, jobs 8-16, started the way the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerWidgetTest {
    private final Device device = new Device().standard();
    /**
     * The widget is bound and updated when the test object is built, so every test starts after
     * one full scan.
     */
    private final int widget = device.addWidget(TaskWidgetProvider2.class);

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : device.rows(TaskWidgetService.class, widget)) names.add(device.text(row, R.id.name));
        // Names come in the order of the service's rows, so the list assertions also check that
        // order.
        return names;
    }

    private void send(String action) {
        device.deliver(new Intent(device.app, TaskWidgetProvider2.class).setAction(action));
    }

    /** A row click: the list's template intent filled in with the row's extras. */
    private void click(int option, String pkg) {
        device.deliver(new Intent(device.app, TaskWidgetProvider2.class).setAction("com.teltario.taskwidget.CLOSE_ONE_APP")
                .putExtra("appWidgetId", 21).putExtra("widget_option", option).putExtra("PROCESS_NAME", pkg));
    }

    private String startedActivity() {
        // getNextStartedActivity removes the intent it returns, so repeated calls see successive
        // starts, and it gives null when nothing was started.
        Intent started = shadowOf(device.app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void addedShowsTheScannedAppsCountAndMemory() {
        View root = device.widget(widget);
        assertEquals("apps running", device.text(root, R.id.task_num_label));
        // Memory is 4096 MB total with the default 1024 MB available, so 3072 MB is shown as used;
        // 3072 / 4096 is the 75 on the progress bar.
        assertEquals("3072/4096MB", device.text(root, R.id.total_mem_num));
        assertEquals(75, ((ProgressBar) root.findViewById(R.id.mem_progress)).getProgress());
        assertEquals(View.GONE, root.findViewById(R.id.no_apps).getVisibility());
        // System UI and the app's own process run but are not listed.
        assertEquals(List.of("Mail", "Maps", "Music", "News"), names());
        View maps = device.rows(TaskWidgetService.class, widget).get(1);
        // Maps's two processes hold 30 + 10 = 40 MB of PSS in Device's units of 1024 * 1024, and
        // 40 * 1,048,576 bytes is 41.94 million, the figure this row shows.
        assertEquals("41.94 MB", device.text(maps, R.id.size));
        assertEquals(View.VISIBLE, maps.findViewById(R.id.cancel_btn).getVisibility());
    }

    @Test
    public void oneAppRunningUsesTheSingularLabel() {
        // Only Mail is left among the listed apps, and the refresh rescans so the label switches
        // to the singular.
        for (String pkg : List.of("com.example.maps", "com.example.music", "com.example.news")) device.am.forceStopPackage(pkg);
        send("com.teltario.taskwidget.MANU_REFRESH");
        assertEquals("app running", device.text(device.widget(widget), R.id.task_num_label));
    }

    @Test
    public void closeOneAppAsksFirstThenKillsDirectlyOnceTheWarningIsOff() {
        click(1000, "com.example.mail");
        // With the warning on, the click only opens the dialog and the app keeps running.
        assertEquals(CloseOneAppWarning.class.getName(), startedActivity());
        assertTrue(device.isRunning("com.example.mail"));

        TaskPrefs.disableFsWarningCloseOneApp();
        click(1000, "com.example.mail");
        assertFalse(device.isRunning("com.example.mail"));
        // Mail leaves the list without a manual refresh.
        assertEquals(List.of("Maps", "Music", "News"), names());
    }

    @Test
    public void theFirstClickAfterTheProcessStartsOnlyRefreshes() {
        // Resetting refreshCount imitates a newly started process, where the first click refreshes
        // and kills nothing.
        TaskWidgetProvider2.refreshCount = 0;
        TaskPrefs.disableFsWarningCloseOneApp();
        click(1000, "com.example.mail");
        assertTrue(device.isRunning("com.example.mail"));
        click(1000, "com.example.mail");
        assertFalse(device.isRunning("com.example.mail"));
    }

    @Test
    public void lockAndUnlockEditTheUserWhitelist() {
        // Lock adds the package to the user whitelist; News is row index 3, and its normal close
        // button is hidden while the disabled one is shown.
        click(1002, "com.example.news");
        assertTrue(UserWhitelist.getInstance(device.app).isInUserWhitelist("com.example.news"));
        View news = device.rows(TaskWidgetService.class, widget).get(3);
        assertEquals(View.INVISIBLE, news.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.cancel_btn_disable).getVisibility());

        click(1003, "com.example.news");
        assertFalse(UserWhitelist.getInstance(device.app).isInUserWhitelist("com.example.news"));
    }

    @Test
    public void openStartsTheApp() {
        click(1004, "com.example.maps");
        Intent started = shadowOf(device.app).getNextStartedActivity();
        // Only the package of the started activity is checked, not its class.
        assertEquals("com.example.maps", started.getComponent().getPackageName());
    }

    @Test
    public void closeAllAsksFirstThenCleansAndASecondOneWithinTenSecondsShowsTheLastResult() {
        send("com.teltario.taskwidget.CLOSE_ALL_APP");
        // With the boost warning on, CLOSE_ALL_APP opens BoostWarning and cleans nothing.
        assertEquals(BoostWarning.class.getName(), startedActivity());

        // Creates the TaskPrefs singleton, which Device's reset cleared, before the static setter
        // below is called.
        TaskPrefs.getInstance(device.app);
        TaskPrefs.disableFsWarningBoost();
        UserWhitelist.getInstance(device.app).addToWhitelist("com.example.music");
        // The refresh rescans after Music is locked, so the cleanup below sees it as locked.
        send("com.teltario.taskwidget.MANU_REFRESH");
        send("com.teltario.taskwidget.CLOSE_ALL_APP");
        assertFalse(device.isRunning("com.example.mail"));
        assertTrue("locked", device.isRunning("com.example.music"));
        // Mail, Maps and News are stopped, so locked Music is the only row left.
        assertEquals(List.of("Music"), names());
        // The first cleanup does not send FREE_MEMORY1.
        assertFalse(device.sent("com.teltario.intent.action.FREE_MEMORY1"));

        send("com.teltario.taskwidget.CLOSE_ALL_APP");
        // The second cleanup comes straight after the first, well within ten seconds, so it shows
        // the last result through FreeMemoryAnimation.
        assertTrue(device.sent("com.teltario.intent.action.FREE_MEMORY1"));
        assertEquals(FreeMemoryAnimation.class.getName(), startedActivity());
    }

    @Test
    public void manualRefreshRescans() {
        device.am.forceStopPackage("com.example.news");
        // Stopping a package does not change the list the widget shows until a rescan.
        assertTrue(names().contains("News"));
        send("com.teltario.taskwidget.MANU_REFRESH");
        assertFalse(names().contains("News"));
    }

    @Test
    public void boostKillsUnlockedAndPendingBackgroundApps() {
        UserWhitelist.getInstance(device.app).addToWhitelist("com.example.maps");
        send("com.teltario.taskwidget.MANU_REFRESH");
        // BOOST stops Mail and Music, keeps locked Maps, and leaves only Maps listed.
        send("com.teltario.taskwidget.BOOST");
        assertFalse(device.isRunning("com.example.mail"));
        assertFalse(device.isRunning("com.example.music"));
        assertTrue(device.isRunning("com.example.maps"));
        assertEquals(List.of("Maps"), names());
    }

    @Test
    public void timingRefreshAfterACleanupInLowMemoryNotifiesWithItsTwoActions() {
        // Low memory: 300 MB available of 4096 MB, with the mobile manager app installed for the
        // notification's auto-start action.
        device.memory(4096, 300).install("com.teltario.mobilemanager", "Mobile manager");
        TaskPrefs.disableFsWarningBoost();
        send("com.teltario.taskwidget.CLOSE_ALL_APP");
        send("com.teltario.taskwidget.TIMING_REFRESH");
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The low-memory notice is looked up under notification id 1.
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        // 420 is the 300 MB set above plus 120 MB, the PSS of the four apps' five processes (40 +
        // 30 + 10 + 25 + 15).
        assertEquals("420 MB available", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Memory is low. Check auto-start apps", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ignore forever", n.actions[0].title.toString());
        assertEquals("Auto-start", n.actions[1].title.toString());
    }

    @Test
    public void noLowMemoryNoticeWithEnoughMemory() {
        // Memory stays at the default 1024 MB available of 4096 MB, the case where the timed
        // refresh posts no notice.
        device.install("com.teltario.mobilemanager", "Mobile manager");
        TaskPrefs.disableFsWarningBoost();
        send("com.teltario.taskwidget.CLOSE_ALL_APP");
        send("com.teltario.taskwidget.TIMING_REFRESH");
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void enabledStartsTheDummyServiceAndDisabledStopsIt() {
        // Robolectric only records the service start, so the service is built from that intent by
        // hand to check the screen on and off receiver it registers.
        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        Intent service = device.startedService(DummyService.class);
        assertNotNull(service);
        Robolectric.buildService(DummyService.class, service).create();
        assertTrue(shadowOf(device.app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof FreshReceiver && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));

        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        // DISABLED stops the same service class that ENABLED started.
        assertEquals(DummyService.class.getName(), shadowOf(device.app).getNextStoppedService().getComponent().getClassName());
    }
}
