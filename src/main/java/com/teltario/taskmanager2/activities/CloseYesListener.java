/*
 * Handles the confirm tap on the close-one-app dialog. It may turn off future warnings, asks the
 * cleaner to kill the named process, refreshes its sorted list and closes the dialog.
 */
package com.teltario.taskmanager2.activities;

import android.content.Intent;
import android.view.View;

import com.teltario.taskmanager2.TaskPrefs;

final class CloseYesListener implements View.OnClickListener {

    final CloseOneAppWarning warning;

    CloseYesListener(
        CloseOneAppWarning warning)
    {
        super();

        this.warning = warning;
    }

    @Override
    public final void onClick(View v) {
        boolean killFinish = false;

        if (this.warning.alwaysCloseCheck.isChecked()) {
            TaskPrefs.getInstance(this.warning.getApplication());
            TaskPrefs.disableFsWarningCloseOneApp();
        }
        killFinish = this.warning.taskManagerState.killApp(this.warning.processName, this.warning);
        // The list is refreshed whether or not the kill succeeded; only a successful kill sends
        // the timing-refresh broadcast.
        this.warning.taskManagerState.refreshSortedList();

        // send broadcast to refresh mem timing
        if (killFinish)
        {
            Intent intent = new Intent();
            intent.setAction("com.teltario.taskwidget.TIMING_REFRESH");
            this.warning.sendBroadcast(intent);
        }

        this.warning.finish();
    }
}
