/*
 * On any broadcast, reads total and available memory from ActivityManager, tells the widget
 * provider that a clean is starting, starts FreeMemoryServer, and opens FreeMemoryActivity with
 * both byte values. The widget call is skipped when no provider instance exists.
 */
package com.teltario.onboost;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.taskwidget.TaskWidgetProvider;

public class FreeMemoryReceiver2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("TaskManager.FreeMemoryReceiver2", "-------onReceive-------");
		
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);			
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);						
		long total_memory = outInfo.totalMem;	
		long avail_memo = outInfo.availMem;
		Log.d("TaskManager.FreeMemoryReceiver2", "avail_memo="+avail_memo);
		
		TaskWidgetProvider widget = TaskWidgetProvider.getInstance();
		if(widget != null){
        	// Whole megabytes via integer division, e.g. 1,610,612,736 bytes gives 1536.
        	widget.MemoryClearBegin((avail_memo/1024/1024));
        	Log.d("TaskManager.FreeMemoryReceiver2", "MemoryClearBegin");
        }

		
		Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, FreeMemoryServer.class);
        context.startService(serviceIntent);
		
		Intent activityIntent = new Intent(context, FreeMemoryActivity.class);
		// Required because a receiver context is not an activity and has no task to start into.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Keys must match those FreeMemoryActivity.onCreate reads.
		activityIntent.putExtra("START_AVAIL_MEMO", avail_memo);
		activityIntent.putExtra("TOTAL_MEMO", total_memory);
		context.startActivity(activityIntent);	
	}
	
}
