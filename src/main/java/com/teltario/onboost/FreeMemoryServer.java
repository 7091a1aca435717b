/*
 * A background service that, on each start request, runs a clean on a worker thread through a
 * TaskWidgetDataUtils helper and broadcasts the amount it reports, converted to bytes. The command
 * receiver is registered in onCreate and unregistered in onDestroy. While registered, a
 * "service.finish" broadcast makes the service stop itself.
 */
package com.teltario.onboost;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.teltario.taskwidget.TaskWidgetDataUtils;
import com.teltario.taskwidget.TaskWidgetProvider;

public class FreeMemoryServer extends Service {
    private Context mContext = null;
    private CommandReceiver cmdReceiver;

    private TaskWidgetDataUtils sUtils = null;

    @Override
    public void onCreate() {
	mContext = this;

	// broadcast
	cmdReceiver = new CommandReceiver();
	IntentFilter filter = new IntentFilter();
	filter.addAction("service.finish");
	// Stays registered until onDestroy, which must unregister this same receiver object.
	registerReceiver(cmdReceiver, filter);

	super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	Log.d("TaskManager.FreeMemoryServer",
		"-------onStartCommand-------");

	// The clean waits for the process list, so it runs on a thread of its own, once per start
	// request, and the main thread stays free.
	new Thread() {
	    public void run() {
		doWork();
	    }
	}.start();

	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    private void doWork() {
	// Read before getInstance, so updateNow(2) is sent only to a helper that already existed
	// before this call.
	boolean bexist = TaskWidgetDataUtils.IsInstanceExist();

	if (sUtils == null)
	    sUtils = TaskWidgetDataUtils.getInstance(mContext);
	if (bexist)
	    sUtils.updateNow(2);

	// Must come before doMemClean so the clean works on a current item list.
	sUtils.WaitForData();
	sUtils.refreshItems();

	long addMemMega = sUtils.doMemClean();
	Log.d("TaskManager.FreeMemoryServer",
		"--------addMemMega=" + addMemMega);

	// megabytes to bytes
	long addMem = addMemMega * 1024L * 1024L;
	Intent intent = new Intent("animation.stop");
	intent.putExtra("ADD_FREE_MEMO", addMem);

	mContext.sendBroadcast(intent);

	TaskWidgetProvider.getInstance();
    }

    @Override
    public void onDestroy() {
	// unregister the command receiver
	unregisterReceiver(cmdReceiver);

	super.onDestroy();
    }

    private class CommandReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    if ("service.finish".equals(intent.getAction())) {
		Log.d("TaskManager.FreeMemoryServer",
			"FreeMemoryServer now finishing...");

		// Stopping leads to onDestroy, which unregisters this receiver.
		FreeMemoryServer.this.stopSelf();
	    }
	}
    }
}
