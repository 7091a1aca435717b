/*
 * Checks the two confirmation dialogs, each opened directly as an activity on the standard phone.
 * Each test clicks one dialog button and then checks the process list, the warning preferences,
 * the last broadcast the app sent and whether the dialog is finishing. broadcasts returns
 * Robolectric's record of all broadcasts the app has sent, so the last element is the one the
 * click just sent.
 */
package com.teltario.taskmanager2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.teltario.taskmanager2.TaskPrefs;
import com.teltario.taskmanager2.TaskWidgetProvider2;
import com.teltario.taskwidget.Device;
import com.teltario.taskwidget.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BoostWarning and CloseOneAppWarning, jobs 17 and 18. */
@RunWith(RobolectricTestRunner.class)
public class WarningDialogsTest {
    private final Device device = new Device().standard();

    private List<Intent> broadcasts() {
        return shadowOf(device.app).getBroadcastIntents();
    }

    @Test
    public void boostWarningYesSendsBoostAndAlwaysTurnsTheWarningOff() {
        // A widget is placed so that TaskWidgetProvider2 is registered to handle the BOOST
        // broadcast when the looper is idled below.
        device.addWidget(TaskWidgetProvider2.class);
        BoostWarning dialog = Robolectric.setupActivity(BoostWarning.class);
        ((CheckBox) dialog.findViewById(R.id.cb_alway_boost)).setChecked(true);
        dialog.findViewById(R.id.btn_boost_yes).performClick();
        assertFalse(TaskPrefs.isFsWarningBoost());
        Intent boost = broadcasts().get(broadcasts().size() - 1);
        assertEquals("com.teltario.taskwidget.BOOST", boost.getAction());
        // The BOOST broadcast is explicit for TaskWidgetProvider2.
        assertEquals(TaskWidgetProvider2.class.getName(), boost.getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        // Idling the looper lets the provider handle BOOST, which stops Mail.
        device.idle();
        assertFalse("the widget boosted", device.isRunning("com.example.mail"));
    }

    private CloseOneAppWarning closeDialog(String pkg) {
        device.addWidget(TaskWidgetProvider2.class);
        Intent intent = new Intent(device.app, CloseOneAppWarning.class).putExtra("PROCESS_NAME", pkg);
        // The intent carries PROCESS_NAME for the dialog to read, and setup runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(CloseOneAppWarning.class, intent).setup().get();
    }

    @Test
    public void closeOneAppYesKillsTheAppAndSendsTimingRefresh() {
        CloseOneAppWarning dialog = closeDialog("com.example.mail");
        ((CheckBox) dialog.findViewById(R.id.cb_alway_close)).setChecked(true);
        dialog.findViewById(R.id.btn_close_yes).performClick();
        assertFalse(device.isRunning("com.example.mail"));
        // Ticking "always" and then yes turns the close-one-app warning off.
        assertFalse(TaskPrefs.isFsWarningCloseOneApp());
        assertEquals("com.teltario.taskwidget.TIMING_REFRESH", broadcasts().get(broadcasts().size() - 1).getAction());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void closeOneAppNoOnlyCloses() {
        CloseOneAppWarning dialog = closeDialog("com.example.mail");
        // No stops nothing, leaves the warning on and only finishes the dialog.
        dialog.findViewById(R.id.btn_close_no).performClick();
        assertTrue(device.isRunning("com.example.mail"));
        assertTrue(TaskPrefs.isFsWarningCloseOneApp());
        assertTrue(dialog.isFinishing());
    }
}
