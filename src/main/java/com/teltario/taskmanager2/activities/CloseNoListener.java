/*
 * Closes the close-one-app dialog on decline without killing anything.
 */
package com.teltario.taskmanager2.activities;

import android.view.View;

final class CloseNoListener implements View.OnClickListener {

    final CloseOneAppWarning warning;

    CloseNoListener(
        CloseOneAppWarning warning)
    {
        super();

        this.warning = warning;
    }

    @Override
    public final void onClick(View v) {
        this.warning.finish();
    }
}
