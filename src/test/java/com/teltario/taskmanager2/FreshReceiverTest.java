/*
 * Checks each broadcast action FreshReceiver handles, sending it the way the system or the app
 * would. Screen on and off reach only the receiver that DummyService registers, so that test
 * creates the service first. Other actions go through sendBroadcast or through Device.deliver, and
 * each is followed by draining the main looper. Effects are read from ProcessCleaner's private
 * timer period, the activities Robolectric records as started, the widget's rebuilt rows and the
 * notification manager.
 */
package com.teltario.taskmanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.teltario.onboost.FreeMemoryAnimation;
import com.teltario.taskwidget.Device;
import com.teltario.taskwidget.DummyService;
import com.teltario.taskwidget.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FreshReceiver, job 19: each action it handles, as the manifest and DummyService register it. */
@RunWith(RobolectricTestRunner.class)
public class FreshReceiverTest {
    private final Device device = new Device().standard();
    /**
     * Each test starts with one TaskWidgetProvider2 widget on the standard phone, so the provider
     * is registered and has done its first scan.
     */
    private final int widget = device.addWidget(TaskWidgetProvider2.class);

    private void broadcast(Intent intent) {
        // sendBroadcast reaches every registered receiver whose filter matches, and the looper is
        // idled so their posted work has run before the assertions.
        device.app.sendBroadcast(intent);
        device.idle();
    }

    private long timerPeriod() throws ReflectiveOperationException {
        // timerPeriod is private in ProcessCleaner, so it is read by reflection from the singleton
        // the app uses.
        Field f = ProcessCleaner.class.getDeclaredField("timerPeriod");
        f.setAccessible(true);
        return (long) f.get(ProcessCleaner.getInstance(device.app));
    }

    @Test
    public void screenOffSuspendsTheRefreshTimerAndScreenOnResumesIt() throws Exception {
        // DummyService registers the receiver that screen on/off reach
        Robolectric.buildService(DummyService.class).create();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 172800000 ms is 48 hours and 60000 ms is one minute, so turning the screen off lengthens
        // the refresh period and turning it on shortens it again.
        assertEquals(172800000L, timerPeriod());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(60000L, timerPeriod());
    }

    @Test
    public void freeMemoryOpensTheBoostDoneScreen() {
        broadcast(new Intent("com.teltario.intent.action.FREE_MEMORY1"));
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals(FreeMemoryAnimation.class.getName(), started.getComponent().getClassName());
        // The started activity must carry both flags set to true; the false default makes a
        // missing extra fail the assertion.
        assertTrue(started.getBooleanExtra("SHOW_BOOST_DONE", false));
        assertTrue(started.getBooleanExtra("SHOW_SYSTEM_OPTIMIZE", false));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Rows are rebuilt from TaskWidgetService on each call, so the list reflects the latest
        // scan.
        for (View row : device.rows(TaskWidgetService.class, widget)) names.add(device.text(row, R.id.name));
        return names;
    }

    @Test
    public void packageAddedReloadsTheLauncherApps() {
        // Chat is installed and running only after the widget's first scan, so a plain refresh
        // does not list it until the package-added broadcast reloads the launcher apps.
        device.install("com.example.chat", "Chat").run("com.example.chat", "com.example.chat", 2010, 400, 12);
        device.deliver(new Intent(device.app, TaskWidgetProvider2.class).setAction("com.teltario.taskwidget.MANU_REFRESH"));
        assertFalse(names().contains("Chat"));
        // Robolectric leaves the manifest filter's data scheme out, so the system's delivery is done by hand.
        device.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat"))
                .setComponent(new ComponentName(device.app, FreshReceiver.class)));
        device.deliver(new Intent(device.app, TaskWidgetProvider2.class).setAction("com.teltario.taskwidget.MANU_REFRESH"));
        assertTrue(names().contains("Chat"));
    }

    @Test
    public void notificationActionsIgnoreForeverOrOpenTheAutoStartManager() {
        // 250 MB available out of 2048 MB; the mobile manager app is installed because the
        // auto_start action opens its MainActivity.
        device.memory(2048, 250).install("com.teltario.mobilemanager", "Mobile manager");
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // ignore is the notification's "Ignore forever" action.
        broadcast(new Intent(device.app, FreshReceiver.class).setAction("ntf_ACTION").putExtra("ntf_type", "ignore"));
        // after a boost, the low-memory refresh posts nothing
        TaskPrefs.disableFsWarningBoost();
        device.deliver(new Intent(device.app, TaskWidgetProvider2.class).setAction("com.teltario.taskwidget.CLOSE_ALL_APP"));
        device.deliver(new Intent(device.app, TaskWidgetProvider2.class).setAction("com.teltario.taskwidget.TIMING_REFRESH"));
        // After ignore, a cleanup followed by a timed refresh in low memory posts no notification,
        // though the same sequence notifies in TaskManagerWidgetTest.
        assertEquals(0, shadowOf(nm).size());

        broadcast(new Intent(device.app, FreshReceiver.class).setAction("ntf_ACTION").putExtra("ntf_type", "auto_start"));
        Intent started = shadowOf(device.app).getNextStartedActivity();
        // auto_start opens the mobile manager app and posts no notification.
        assertEquals("com.teltario.mobilemanager.MainActivity", started.getComponent().getClassName());
        assertEquals(0, shadowOf(nm).size());
    }
}
