/*
 * Checks the "task list" widget through a Device that stands in for the home screen. JUnit builds
 * a new test object for each test, so every test starts with a fresh device running the standard
 * apps and a newly added widget. The helpers read the rows that TaskWidgetService fills and the
 * widget's memory text. They also send TaskWidgetProvider the intents that a row tap or the system
 * would send. The tests then check which processes still run, the saved preferences, the started
 * activities and the refreshes that come later once idleFor moves the clock forward.
 */
package com.teltario.taskwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "task list" widget, jobs 1-5 and 7, started the way the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class TaskListWidgetTest {
    private final Device device = new Device().standard();
    /**
     * The widget id is taken as the test object is built, so each test gets its own id.
     */
    private final int widget = device.addWidget(TaskWidgetProvider.class);

    /**
     * Asks the list service again on each call, so the labels follow the current state of the
     * device.
     */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (View row : device.rows(TaskWidgetService.class, widget)) labels.add(device.text(row, R.id.label));
        return labels;
    }

    private String memory() {
        return device.text(device.widget(widget), R.id.memoryBar_String);
    }

    /** A row click: the widget's template intent filled in with the row's extras. */
    private void click(String op, int index, String pkg) {
        // Extras that the tests change: op picks remove, lock or start, the index is the row's
        // position in the list and process is the row's package.
        device.deliver(new Intent(device.app, TaskWidgetProvider.class).setAction("com.teltario.taskwidget.TOAST_ACTION")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget).putExtra("op", op)
                .putExtra("com.teltario.taskwidget.EXTRA_ITEM", index).putExtra("process", pkg));
    }

    /**
     * An explicit intent with no extras, addressed to the provider alone, as the system sends a
     * broadcast.
     */
    private void provider(String action) {
        device.deliver(new Intent(action).setComponent(new ComponentName(device.app, TaskWidgetProvider.class)));
    }

    @Test
    public void addedShowsOneRowPerLaunchableAppWithItsMemory() {
        // systemui is in res/raw/system_process, the widget's own process has no launcher, maps' two processes merge
        assertEquals(List.of("Mail", "Maps", "News", "Music"), labels());
        // Index 1 is Maps in the list checked above, and its memory is shown with two decimals.
        View maps = device.rows(TaskWidgetService.class, widget).get(1);
        assertEquals("40.00 MB", device.text(maps, R.id.mem));
        assertEquals("3072/4096 MB", memory());
        assertNotNull("the count bitmap", ((ImageView) device.widget(widget).findViewById(R.id.app_tasks_num_text)).getDrawable());
        assertEquals(View.GONE, device.widget(widget).findViewById(R.id.app_no_task_text).getVisibility());
    }

    @Test
    public void removeKillsTheAppAndDropsItsRowAndMemory() {
        // Fills the rows before the click, as they are on screen before any row can be tapped.
        labels();
        click("remove", 0, "com.example.mail");
        assertFalse(device.isRunning("com.example.mail"));
        assertEquals(List.of("Maps", "News", "Music"), labels());
        // The first figure falls by 40 MB, from 3072 to 3032, once Mail is killed.
        assertEquals("3032/4096 MB", memory());
    }

    @Test
    public void lockIsSavedAndSparesTheAppFromCloseAll() {
        click("lock", 0, "com.example.mail");
        assertEquals("null;com.example.mail", device.app.getSharedPreferences("Preference", 0).getString("LockedItems", null));
        // The row is read again after the lock, so its views show the locked state.
        View mail = device.rows(TaskWidgetService.class, widget).get(0);
        assertEquals(View.INVISIBLE, mail.findViewById(R.id.selector).getVisibility());
        assertEquals(View.VISIBLE, mail.findViewById(R.id.selected).getVisibility());

        // A REFRESH sent with no extras closes every app that is not locked, so only Mail stays.
        provider("com.teltario.taskwidget.REFRESH");
        assertTrue(device.isRunning("com.example.mail"));
        assertFalse(device.isRunning("com.example.news"));
        assertEquals(List.of("Mail"), labels());

        // A second lock on the same row unlocks it and removes the saved key entirely.
        click("lock", 0, "com.example.mail");
        assertNull(device.app.getSharedPreferences("Preference", 0).getString("LockedItems", null));
    }

    @Test
    public void startOpensTheApp() {
        // Index 2 is News in the standard list.
        click("start", 2, "com.example.news");
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals("com.example.news", started.getComponent().getPackageName());
    }

    @Test
    public void closeAllKillsEveryUnlockedAppAndRefreshesFiveSecondsLater() {
        provider("com.teltario.taskwidget.REFRESH");
        for (String pkg : List.of("com.example.mail", "com.example.maps", "com.example.news", "com.example.music")) {
            assertFalse(pkg, device.isRunning(pkg));
        }
        assertEquals(Collections.emptyList(), labels());
        assertEquals(View.VISIBLE, device.widget(widget).findViewById(R.id.app_no_task_text).getVisibility());
        // Chat starts after the close, so only the later refresh can show it.
        device.install("com.example.chat", "Chat").run("com.example.chat", "com.example.chat", 2010, 400, 12);
        device.idleFor(5000);
        assertEquals(List.of("Chat"), labels());
    }

    @Test
    public void localeChangeRefreshesAfterThirtySeconds() {
        device.install("com.example.chat", "Chat").run("com.example.chat", "com.example.chat", 2010, 400, 12);
        provider(Intent.ACTION_LOCALE_CHANGED);
        // At 29 s the list still lacks Chat, and one more second brings the refresh.
        device.idleFor(29000);
        assertFalse(labels().contains("Chat"));
        device.idleFor(1000);
        assertTrue(labels().contains("Chat"));
    }

    @Test
    public void optionsChangedRedrawsAndDisabledStopsTheListService() {
        device.deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(device.app, TaskWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        // The redraw keeps the same memory figure.
        assertEquals("3072/4096 MB", memory());

        provider(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertEquals(TaskWidgetService.class.getName(), shadowOf(device.app).getNextStoppedService().getComponent().getClassName());
    }
}
