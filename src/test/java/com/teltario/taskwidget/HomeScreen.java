package com.teltario.taskwidget;

import android.view.View;

import com.teltario.taskmanager2.TaskWidgetProvider2;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app has no launcher screen, its host is the home screen. This does the home
 * screen's part: a few apps run on the phone, both widgets are put on the home screen, their lists
 * are filled through the app's own RemoteViewsServices, and what each shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    @Test
    public void showBothWidgets() {
        Device device = new Device().standard();

        int taskList = device.addWidget(TaskWidgetProvider.class);
        List<View> rows = device.rows(TaskWidgetService.class, taskList);
        System.out.println("== Widget \"task list\": " + rows.size() + " apps, memory " + device.text(device.widget(taskList), R.id.memoryBar_String));
        for (View row : rows) {
            System.out.println("  " + device.text(row, R.id.label) + "  " + device.text(row, R.id.mem));
        }

        int manager = device.addWidget(TaskWidgetProvider2.class);
        View widget2 = device.widget(manager);
        rows = device.rows(com.teltario.taskmanager2.TaskWidgetService.class, manager);
        System.out.println("== Widget \"task manager\": " + rows.size() + " " + device.text(widget2, R.id.task_num_label)
                + ", memory " + device.text(widget2, R.id.total_mem_num));
        for (View row : rows) {
            System.out.println("  " + device.text(row, R.id.name) + "  " + device.text(row, R.id.size));
        }
    }
}
