/*
 * Process-wide singleton that reports available memory. After boost records a start value and a
 * freed delta, getAvailableMemory returns their sum for five seconds instead of querying
 * ActivityManager, and a timer then clears the flag. A second boost cancels the earlier timer, so
 * the five-second window restarts.
 */
package com.teltario.taskwidget;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TaskUtilsInterface {
	private Context mContext = null;
	private static TaskUtilsInterface sInstance = null;
	private volatile boolean m_bHasBoostCmd = false;
	long m_memoryDm = 0;
	long m_memoryStart = 0;
	private Timer m_timerStart = null;
	
	/**
	 * The context from the first call is kept for the life of the process; later arguments are
	 * ignored.
	 */
	public static TaskUtilsInterface getInstance(Context context) {
        if(sInstance ==null) {
            sInstance = new TaskUtilsInterface(context);
        }
        return sInstance;
    }
	
	private TaskUtilsInterface(Context context) {
		mContext  = context;
	}
	
	public long getAvailableMemory() {
		Log.d("TaskManager.TaskUtilsInterface", "[Service]DataUtils: getAvailableMemo()");
		long memory = 0;
		if(m_bHasBoostCmd){
			Log.d("TaskManager.TaskUtilsInterface", "[Service]DataUtils: m_memoryStart="+m_memoryStart);
			Log.d("TaskManager.TaskUtilsInterface", "[Service]DataUtils: m_memoryDm="+m_memoryDm);
			// The recorded sum is returned unconverted, while the other branch returns megabytes.
			memory = m_memoryStart+m_memoryDm;
		} else {
			ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memoInfo);		
			// Bytes truncated to whole megabytes, e.g. 1,610,612,736 gives 1536.
			memory = (int)((memoInfo.availMem / 1024.0f / 1024.0f));
		}
		return memory;
	}
	
	public boolean hasBoostTime(){
		return m_bHasBoostCmd;
	}

	public long boost(long startMemory, long dmMemory) {
		// Cancelling first stops an older timer from clearing the flag during the new window.
		if(m_timerStart!=null){
			m_timerStart.cancel();
		}
		m_bHasBoostCmd = false;
		m_memoryStart = startMemory;
		m_memoryDm = dmMemory;
		// The flag is set after both values, and as a volatile write it makes them visible to any
		// thread that reads it as true.
		m_bHasBoostCmd = true;
		m_timerStart = new Timer();					
		TimerTask   task = new  TimerTask() { 
			@Override 
			public  void  run () { 	
				m_bHasBoostCmd = false;
				Log.d("arica", "...m_bHasBoostCmd = false");
			}
		};
		// The recorded values stay in use for 5000 ms.
		m_timerStart.schedule(task, 5000);	
		return m_memoryDm;
	}
}
