/*
 * Service that hands out a binder for boost requests and holds the state those requests share: the
 * process cleaner, settings resolver, callback list, a pending start-memory reading and the
 * showBoostDone flag. onCreate wires these up and listens for a gesture broadcast that also
 * triggers a boost. After a boost, notifyCallbacks passes the cached size to every registered
 * client and sets the stored stop-animation flag that the animation pollers wait for.
 */
package com.teltario.quickclean;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.teltario.service.aidl.RemoteProcessService;
import com.teltario.taskmanager2.ProcessCleaner;
import com.teltario.taskmanager2.TaskPrefs;
import com.teltario.taskmanager2.analytics.AnalyticsManager;
import com.teltario.taskmanager2.analytics.SettingsObserver;

public class BoostServer extends Service {
	private final String gestureAction = "com.teltario.taskmanager.gesture";
	Intent freeMemoryIntent;

	/**
	 * Set by prepareBoost so the next animated boost runs even when boosting is otherwise not
	 * allowed; cleared once that animation is launched.
	 */
	boolean showBoostDone;

	/**
	 * Available memory recorded by prepareBoost(false), passed to the animation as
	 * START_INPUT_AVAIL_MEMORY.
	 */
	long startAvailMemory;

	ProcessCleaner taskManager;

	private TaskPrefs taskManagerUtil;
	private SettingsObserver statsObserver;

	AnalyticsManager analyticsManager;

	ContentResolver mResolver;
	RemoteProcessService processSource;

	final RemoteCallbackList callbacks = new RemoteCallbackList();

	BroadcastReceiver receiver = new BoostBroadcastReceiver(this);

	BoostStub binder = new BoostServiceBinder(this);

	public final void notifyCallbacks(long cachedSize) {
		int numCallbacks = callbacks.beginBroadcast();
		// beginBroadcast and finishBroadcast must pair; an exception from one client is swallowed
		// so the others still get notified.
		for (int i = 0; i < numCallbacks; i++) {
			try {
				((BoostCallback) callbacks.getBroadcastItem(i)).onProgress(cachedSize);
			} catch (Exception e) {
			}
		}
		callbacks.finishBroadcast();

		// Setting the flag after notifying clients releases animations polling for it.
		SettingProvider.setStopAnimation(mResolver, true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("BoostServer", "BoostServer onBind.");
		return binder;
	}

	@Override
	public void onCreate() {
		taskManager = ProcessCleaner.getInstance(this);
		taskManagerUtil = TaskPrefs.getInstance(this);
		taskManager.updateProcessList(getApplicationContext());
		freeMemoryIntent = new Intent();
		freeMemoryIntent.setAction("com.teltario.intent.action.FREE_MEMORY1");

		mResolver = getContentResolver();

		IntentFilter filter = new IntentFilter(gestureAction);
		registerReceiver(receiver, filter);
		analyticsManager = AnalyticsManager.getInstance(this);
		statsObserver = new SettingsObserver(analyticsManager, new Handler());
		analyticsManager.addObserver(statsObserver);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		analyticsManager.removeObserver(statsObserver);
		super.onDestroy();

		// With the widget disabled, the whole process is ended once the service is destroyed.
		if (!TaskPrefs.isWidgetEnabled()) {
			System.exit(0);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
