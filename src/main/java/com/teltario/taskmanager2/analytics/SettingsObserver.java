package com.teltario.taskmanager2.analytics;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Re-checks opt-out on every settings change. Callbacks arrive through the given handler.
 */
public final class SettingsObserver extends ContentObserver {
	
	final AnalyticsManager manager;

	public SettingsObserver(AnalyticsManager analyticsManager, Handler handler) {
		super(handler);
		this.manager = analyticsManager;
	}
	
	//call updateOptout to check if analytics is enable when analytics state is changed
	@Override
	public final void onChange(boolean selfChange) {
		this.manager.updateOptout();
	}
}
