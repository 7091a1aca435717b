/*
 * Handles the confirm tap on the boost dialog. It may turn off future warnings, clears the
 * low-memory flag, logs an event, broadcasts a boost request to the widget provider and closes the
 * dialog, reading all state from the activity's fields.
 */
package com.teltario.taskmanager2.activities;

import android.content.Intent;
import android.view.View;

import com.teltario.taskmanager2.TaskPrefs;
import com.teltario.taskmanager2.TaskWidgetProvider2;

final class BoostClickListener implements View.OnClickListener {

    final BoostWarning warning;

    BoostClickListener(
        BoostWarning warning)
    {
        super();

        this.warning = warning;
    }

    @Override
    public final void onClick(View v) {
        if (this.warning.alwaysBoostCheck.isChecked()) {
            // When the box is ticked, the preference singleton is fetched before the static call
            // that stops this warning.
            TaskPrefs.getInstance(this.warning.getBaseContext());
            TaskPrefs.disableFsWarningBoost();
        }

        Intent intent = new Intent(this.warning, TaskWidgetProvider2.class);
        this.warning.taskManagerState.lowMemoryNotified = false;
        intent.setAction("com.teltario.taskwidget.BOOST");

        this.warning.analyticsManager.sendEvent("TaskManager/Action", "Boost", "TaskManager", 0L);

        this.warning.sendBroadcast(intent);
        this.warning.finish();
    }
}
