/*
 * Robolectric tests that start each screen from its intent, and then run the main looper until the
 * screen finishes. Before each boost screen is built, the available memory and the stop-animation
 * flag are stored through SettingProvider, and the assertions check figures derived from them. The
 * clean test also holds RunningState's lock for a while, to check the order of events while the
 * process list is not yet available.
 */
package com.teltario.onboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.teltario.quickclean.SettingProvider;
import com.teltario.taskwidget.Device;
import com.teltario.taskwidget.R;
import com.teltario.taskwidget.RunningState;
import com.teltario.taskwidget.TaskWidgetProvider;
import com.teltario.taskwidget.TaskWidgetService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The clean screen (job 6) and the boost screens (jobs 28, 29), started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class BoostScreensTest {
    private final Device device = new Device().standard();

    /**
     * Takes megabytes and stores bytes, multiplying by Device.MB.
     */
    private void publish(long availMb, boolean stop) {
        SettingProvider.setAvailableMemorySize(device.app.getContentResolver(), availMb * Device.MB);
        SettingProvider.setStopAnimation(device.app.getContentResolver(), stop);
    }

    /** The screen draws a frame, as the display would, while the main looper runs. */
    private void runUntilFinished(ActivityController<?> screen, View view) {
        // Bitmap.createBitmap throws for a zero width or height, and a view that has not been laid
        // out can still measure 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        // Drawing inside the condition means each check renders one frame. The wait ends once the
        // activity has called finish, or after 20000 ms.
        device.waitFor(() -> {
            view.draw(canvas);
            return screen.get().isFinishing();
        }, 20000);
    }

    @Test
    public void cleanKillsUnlockedBackgroundAppsShowsTheResultTellsTheWidgetAndCloses() {
        int widget = device.addWidget(TaskWidgetProvider.class);
        // Puts the music app on top of the task list, so the clean must leave it running.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.example.music", "com.example.music.Main");
        shadowOf(device.am).setTasks(List.of(top));

        // The receiver starts the clean screen, and its started intent is used to build the
        // activity.
        device.deliver(new Intent().setComponent(new ComponentName(device.app, FreeMemoryReceiver2.class)));
        ActivityController<FreeMemoryActivity> screen = Robolectric.buildActivity(FreeMemoryActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup();
        Intent server = device.startedService(FreeMemoryServer.class);
        // While this lock is held, a thread in RunningState.waitForData or at the end of update
        // cannot go on. So the service start must return without the clean having finished.
        synchronized (RunningState.getInstance(device.app).mLock) {
            // the start returns at once, while the clean waits for the process list
            Robolectric.buildService(FreeMemoryServer.class, server).create().startCommand(0, 1);
            // No animation.stop broadcast may have gone out before the process list was free.
            assertFalse(device.sent("animation.stop"));
        }

        // The lock is released here, so the clean can finish and close the screen.
        device.waitFor(() -> screen.get().isFinishing(), 20000);
        assertFalse(device.isRunning("com.example.mail"));
        assertFalse(device.isRunning("com.example.news"));
        assertTrue("the foreground app stays", device.isRunning("com.example.music"));
        // 1024 MB were free, Mail, Maps and News freed 95 MB
        assertEquals("1119 MB free", ((TextView) screen.get().findViewById(R.id.TextView_FreeMemory)).getText().toString());
        device.rows(TaskWidgetService.class, widget);
        // After the clean, 1119 of 4096 MB are free, which gives 4096 − 1119 = 2977 MB used.
        assertEquals("2977/4096 MB", device.text(device.widget(widget), R.id.memoryBar_String));
    }

    @Test
    public void boostAnimationRunsToHundredWaitsForTheBoostShowsTheFreedMemoryAndCloses() {
        // The figure stored here is 1224 MB and the intent's start is 1024 MB, so the screen
        // should report 1224 − 1024 = 200 MB freed.
        publish(1224, true);
        Intent intent = new Intent(device.app, FreeMemoryAnimation.class).putExtra("START_AVAIL_MEMO", 1024 * Device.MB);
        ActivityController<FreeMemoryAnimation> screen = Robolectric.buildActivity(FreeMemoryAnimation.class, intent).setup();
        runUntilFinished(screen, screen.get().boostView);
        assertEquals("200 MB freed", ((TextView) screen.get().findViewById(R.id.savedText)).getText().toString());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.savedTextContainer).getVisibility());
    }

    @Test
    public void boostDoneShowsTheFreedMemoryAndCloses() {
        // 1124 − 1024 = 100 MB freed, which the next line expects in elapsedTime as bytes.
        publish(1124, true);
        Intent intent = new Intent(device.app, FreeMemoryAnimation.class).putExtra("START_AVAIL_MEMO", 1024 * Device.MB)
                .putExtra("SHOW_BOOST_DONE", true);
        ActivityController<FreeMemoryAnimation> screen = Robolectric.buildActivity(FreeMemoryAnimation.class, intent).setup();
        assertEquals(100 * Device.MB, screen.get().boostView.elapsedTime);
        // The done view ends two seconds after it appears, so the screen is still open at 1900 ms
        // and has finished by 2100 ms.
        device.idleFor(1900);
        assertFalse(screen.get().isFinishing());
        device.idleFor(200);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void circleScreenSpinsUntilTheBoostEndsThenCountsUpToTheNewUse() {
        // With 2048 of 4096 MB free, 2048 MB are in use, which is 50 percent. circleProgress must
        // end at that value.
        publish(2048, true);
        Intent intent = new Intent(device.app, FreeMemoryActivity2.class).putExtra("START_AVAIL_MEMO", 1024 * Device.MB)
                .putExtra("TOTAL_MEMO", 4096 * Device.MB);
        ActivityController<FreeMemoryActivity2> screen = Robolectric.buildActivity(FreeMemoryActivity2.class, intent).setup();
        device.waitFor(() -> screen.get().isFinishing(), 20000);
        assertEquals(50, screen.get().circleProgress);
        assertEquals("2048 MB free / 2048 MB used", screen.get().primaryText.getText().toString());
        assertEquals(View.VISIBLE, screen.get().primaryTextContainer.getVisibility());
    }
}
