/*
 * Checks that a widget cleanup logs one analytics hit only when analytics is on, and none while
 * the monkey or CTA flags are set. analytics writes the on or off value to the system setting
 * AnalyticsSettings.KEY. boostHits places a widget, turns off the boost warning and delivers
 * CLOSE_ALL_APP, then counts GAv3 log messages in the TaskManager/Action category. The observer
 * test creates BoostServer and sends a change notification for the setting before counting.
 */
package com.teltario.taskmanager2.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;

import com.teltario.analytics.AnalyticsSettings;
import com.teltario.quickclean.BoostServer;
import com.teltario.taskmanager2.TaskPrefs;
import com.teltario.taskmanager2.TaskWidgetProvider2;
import com.teltario.taskwidget.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** Job 30: the widget's boost event reaches the tracker unless the app is opted out. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Device device = new Device().standard();

    private void analytics(int on) {
        Settings.System.putInt(device.app.getContentResolver(), AnalyticsSettings.KEY, on);
    }

    private long boostHits() {
        device.addWidget(TaskWidgetProvider2.class);
        TaskPrefs.disableFsWarningBoost();
        device.deliver(new Intent(device.app, TaskWidgetProvider2.class).setAction("com.teltario.taskwidget.CLOSE_ALL_APP"));
        // The count covers every GAv3 message logged so far in the test, so a second call also
        // counts hits from the first.
        return ShadowLog.getLogsForTag("GAv3").stream().filter(l -> l.msg.contains("&ec=TaskManager/Action")).count();
    }

    @Test
    public void anEventGoesOutWhenAnalyticsIsOn() {
        analytics(1);
        assertEquals(1, boostHits());
    }

    @Test
    public void noEventWhenAnalyticsIsOff() {
        analytics(0);
        assertEquals(0, boostHits());
    }

    @Test
    public void noEventUnderMonkeyOrCta() {
        analytics(1);
        // With debug.monkey set to true, the cleanup logs no hit.
        ShadowSystemProperties.override("debug.monkey", "true");
        assertEquals(0, boostHits());
        ShadowSystemProperties.override("debug.monkey", "false");
        ShadowSystemProperties.override("persist.sys.cta.security", "1");
        // updateOptout makes the manager read its opt-out state again after the CTA property is
        // set.
        AnalyticsManager.getInstance(device.app).updateOptout();
        assertEquals(0, boostHits());
    }

    @Test
    public void theObserverRechecksWhenTheSettingChanges() {
        // Creating BoostServer registers the observer on the analytics setting that the
        // notifyChange below reaches.
        Robolectric.buildService(BoostServer.class).create();
        analytics(1);
        device.app.getContentResolver().notifyChange(Settings.System.getUriFor(AnalyticsSettings.KEY), null);
        // The looper is idled so the observer's work runs before the cleanup.
        device.idle();
        assertEquals(1, boostHits());
    }
}
