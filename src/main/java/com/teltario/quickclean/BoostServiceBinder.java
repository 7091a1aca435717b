/*
 * Implements the boost interface against the service's shared state. Every boost entry point
 * funnels into boostAsync, which logs the caller, records an analytics event for known calling
 * packages, then picks one of four outcomes. prepareBoost either records the current available
 * memory for a later animation or, by setting showBoostDone, forces an animated boost past the
 * not-allowed check.
 */
package com.teltario.quickclean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.onboost.FreeMemoryAnimation;
import com.teltario.taskmanager2.ProcessCleaner;
import com.teltario.taskmanager2.TaskPrefs;
import com.teltario.taskmanager2.TaskWidgetProvider2;

import java.util.List;

final class BoostServiceBinder extends BoostStub {
	final BoostServer service;

	BoostServiceBinder(BoostServer server) {
		service = server;
	}

	@Override
	public final long boostWithAnimation() throws RemoteException {
		int callingPid = Binder.getCallingPid();
		int callingUid = Binder.getCallingUid();
		Log.e("eee", "boost Binder.getCallingPid() = " + callingPid);
		Log.e("eee", "boost Binder.getCallingUid() = " + callingUid);
		return boostAsync(true);
	}

	@Override
	public final long boostWithoutAnimation() throws RemoteException {
		int callingPid = Binder.getCallingPid();
		int callingUid = Binder.getCallingUid();
		Log.e("eee", "boostNoAnimation Binder.getCallingPid() = " + callingPid);
		Log.e("eee", "boostNoAnimation Binder.getCallingUid() = " + callingUid);
		return boostAsync(false);
	}

	@Override
	public final void registerCallback(BoostCallback callback) {
		if (callback != null)
			service.callbacks.register(callback);
	}

	@Override
	public final long getAvailableMemory() {
		if (service.taskManager == null)
			service.taskManager = ProcessCleaner
					.getInstance(service.getApplicationContext());
		return service.taskManager.getAvailableMemory();
	}

	@Override
	public final boolean isBoosting() {
		// Unlike getAvailableMemory, this assumes taskManager is already set.
		return service.taskManager.isBoosting();
	}

	@Override
	public final void unregisterCallback(BoostCallback callback) {
		if (callback != null)
			service.callbacks.unregister(callback);
	}

	@Override
	public final long boostAsync(boolean showAnimation) throws RemoteException {
		int callingPid = Binder.getCallingPid();
		int callingUid = Binder.getCallingUid();
		Log.e("eee", "boostAsync Binder.getCallingPid() = " + callingPid);
		Log.e("eee", "boostAsync Binder.getCallingUid() = " + callingUid);
		Context context = service.getApplicationContext();
		// Memory is read before the null check below, but getAvailableMemory already sets
		// taskManager when it is null.
		long availMemory = getAvailableMemory();
		long totalMemory = ProcessCleaner.getTotalMemory();
		boolean widgetEnabled = TaskPrefs.isWidgetEnabled();
		if (service.taskManager == null)
			service.taskManager = ProcessCleaner.getInstance(context);
		// Prefers the remote process source when the cleaner provides one, else asks
		// ActivityManager.
		service.processSource = service.taskManager.getRemoteService();
		List<ActivityManager.RunningAppProcessInfo> processes;
		if (service.processSource != null)
			processes = service.processSource.getRunningAppProcesses();
		else
			processes = ((ActivityManager) service
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		// Record which app triggered the boost
		for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
			// Only the first package of each process is checked; the loop stops at the first
			// process whose pid is the caller's, whether or not an event was sent. For in-process
			// calls such as the gesture receiver, getCallingPid returns this process's own pid.
			if (processInfo.pkgList[0] == null)
				continue;
			String packageName = processInfo.pkgList[0];
			if (processInfo.pid != Binder.getCallingPid())
				continue;
			if (packageName.equals("com.teltario.shim") || packageName.equals("com.android.systemui"))
				service.analyticsManager.sendEvent("TaskManager/Action",
						"Boost", "QuickBox", Long.valueOf(0L));
			else if (packageName.equals("com.teltario.mobilemanager"))
				service.analyticsManager.sendEvent("TaskManager/Action", "Boost", "MobileManager", Long.valueOf(0L));
			else if (packageName.equals("com.teltario.userfeedback"))
				service.analyticsManager.sendEvent("TaskManager/Action", "Boost", "UserFeedback", Long.valueOf(0L));
			break;
		}
		// Results: 0 when boosting is not allowed, 2 for the widget path, which reports the cached
		// size to callbacks right away, and, only outside that path, -1 when the cleaner is
		// already boosting or 1 when a background boost was started.
		long result;
		if (widgetEnabled) {
			// showBoostDone lets a boost through even when it is not allowed; with showAnimation
			// false nothing is broadcast.
			if ((!TaskPrefs.isBoostAllowed()) && (!service.showBoostDone)) {
				if (showAnimation)
					service.sendBroadcast(service.freeMemoryIntent);
				result = 0L;
			} else {
				service.taskManager.lowMemoryNotified = false;
				TaskPrefs.setBoostTime(System.currentTimeMillis());
				// Stores availMemory plus the cached size as the expected available memory, from
				// which the animation's poller later subtracts its start memory; e.g. 300 free and
				// 120 cached store 420.
				long cachedSize = service.taskManager.computeTotalCachedSize();
				SettingProvider.setAvailableMemorySize(service.mResolver,
						availMemory + cachedSize);
				if (showAnimation) {
					// Cleared before launching so the animation waits until notifyCallbacks below
					// sets it again.
					SettingProvider.setStopAnimation(service.mResolver, false);
					Intent animationIntent = new Intent(service,
							FreeMemoryAnimation.class);
					// The four extras carry start memory, total memory, the boost-done flag and
					// the prepared start reading to the animation activity.
					animationIntent.putExtra("START_AVAIL_MEMO", availMemory);
					animationIntent.putExtra("TOTAL_MEMO", totalMemory);
					animationIntent.putExtra("SHOW_BOOST_DONE",
							service.showBoostDone);
					animationIntent.putExtra("START_INPUT_AVAIL_MEMORY",
							service.startAvailMemory);
					// NEW_TASK is required to start an activity from a service context.
					animationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(animationIntent);
					// Cleared once the animation is launched, so the next animated boost faces the
					// normal check again.
					service.showBoostDone = false;
					Intent boostIntent = new Intent(service,
							TaskWidgetProvider2.class);
					boostIntent.setAction("com.teltario.taskwidget.BOOST");
					service.sendBroadcast(boostIntent);
				} else {
					Intent boostIntent = new Intent(service,
							TaskWidgetProvider2.class);
					boostIntent.setAction("com.teltario.taskwidget.BOOST");
					service.sendBroadcast(boostIntent);
				}
				service.notifyCallbacks(cachedSize);
				result = 2L;
			}
		} else if (service.taskManager.isBoosting())
			result = -1L;
		else if ((!TaskPrefs.isBoostAllowed()) && (!service.showBoostDone)) {
			if (showAnimation)
				service.sendBroadcast(service.freeMemoryIntent);
			result = 0L;
		} else {
			// The boost itself runs on a new thread and this call returns 1 without waiting;
			// callbacks are not notified here.
			service.taskManager.lowMemoryNotified = false;
			if (showAnimation) {
				// Cleared so the animation keeps polling until the flag is set again.
				SettingProvider.setStopAnimation(service.mResolver, false);
				Intent animationIntent = new Intent(service, FreeMemoryAnimation.class);
				animationIntent.putExtra("START_AVAIL_MEMO", availMemory);
				animationIntent.putExtra("TOTAL_MEMO", totalMemory);
				animationIntent.putExtra("SHOW_BOOST_DONE", service.showBoostDone);
				animationIntent.putExtra("START_INPUT_AVAIL_MEMORY",
						service.startAvailMemory);
				animationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(animationIntent);
				service.showBoostDone = false;
			}
			Thread boostThread = new Thread(new BoostStartRunnable(this));
			boostThread.start();
			service.taskManager.scheduleTimer(2006);
			result = 1L;
		}
		return result;
	}

	@Override
	public final long prepareBoost(boolean boostNow)
			throws RemoteException {
		long result;
		// With boostNow, showBoostDone becomes true, so boostAsync runs with animation and passes
		// the not-allowed check.
		if (boostNow) {
			service.showBoostDone = true;
			result = boostAsync(service.showBoostDone);
		} else {
			// Without boostNow, only the current available memory is recorded for a later
			// animation and 0 is returned.
			if (service.taskManager == null)
				service.taskManager = ProcessCleaner.getInstance(service
						.getApplicationContext());
			service.startAvailMemory = service.taskManager
					.getAvailableMemory();
			result = 0L;
		}
		return result;
	}
}
