/*
 * Shows an animated ring of memory use while memory is freed, then reports the result and closes.
 * onCreate reads the starting free and total memory from the launching intent, turns used memory
 * into a percent, and a worker thread sweeps the ring down to zero and back up, posting each step
 * to MyHandler so views change only on the main thread. The sweeps repeat until an
 * "animation.stop" broadcast supplies the freed amount. The next pass then rises to the new
 * percent, after which the handler shows free megabytes, notifies the widget provider and
 * broadcasts "finish" so the activity closes.
 */
package com.teltario.onboost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltario.taskwidget.R;
import com.teltario.taskwidget.TaskWidgetProvider;

import java.util.Timer;
import java.util.TimerTask;

public class FreeMemoryActivity extends Activity {
	// bytes per megabyte
	private static final float MEGABYTE = 1024f * 1024f;

	private TextView freeText = null;
	private CircleProgressBar progressBar = null;
	
	/**
	 * In milliseconds per one-point step, so a pass from 75 down to 0 and back up takes about 1.5
	 * seconds.
	 */
	private final int DRAW_INTERVAL = 10; // time interval between two draws
	/**
	 * Message codes dispatched by MyHandler.handleMessage; they only need to differ from each
	 * other.
	 */
	private final int MEG_INITUI = 2;
	private final int MEG_REFRESHCRICLE = 3;
	private final int MEG_REFRESHTEXT = 4;
	private final int MEG_CLOSE = 5;
	
	private Context context = null;
	private MyHandler handler = null;
	private int progress=0;
	/**
	 * startProgress is both the percent drawn at open and the number of one-point steps down in
	 * each pass; endProgress is the number of steps back up, replaced by stopProgress on the final
	 * pass.
	 */
	private int startProgress, endProgress;
	/**
	 * All in bytes: freeMemStart comes from the intent, freeMem grows by the freed amount, and
	 * freeMemDelta holds that freed amount.
	 */
	private long freeMem, freeMemStart, freeMemDelta =0;
	private long totalMem;
	private boolean isAnimationStoped = false;
	/**
	 * Written by the receiver on the main thread and read by the worker thread; stopProgress is
	 * assigned before stopAnimation is set, so a worker that sees the flag also sees the new
	 * target.
	 */
	private volatile boolean stopAnimation = false;
	private volatile int stopProgress = 0;
	private Timer timerStart = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = this.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Lets the activity appear over the lock screen.
		winParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		win.setAttributes(winParams);		
		setContentView(R.layout.free_memory);	
		Log.d("TaskManager.FreeMemoryActivity", "-------onCreate-------");
		handler = new MyHandler();					
		context = getBaseContext();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finish");
		intentFilter.addAction("animation.stop");
		// Paired with unregisterReceiver in onDestroy; "finish" closes the activity and
		// "animation.stop" ends the sweep loop.
		registerReceiver(mFinishReceiver, intentFilter);
		freeText = (TextView) findViewById(R.id.TextView_FreeMemory);
		Typeface roboto = Typeface.create("Roboto", Typeface.NORMAL);
		freeText.setTypeface(roboto);
		progressBar = (CircleProgressBar) findViewById(R.id.myProgressBarId);
		// The intent must carry extras, or getExtras returns null; the keys match those
		// FreeMemoryReceiver2 puts.
		freeMemStart = getIntent().getExtras().getLong("START_AVAIL_MEMO", 0L);
		totalMem = getIntent().getExtras().getLong("TOTAL_MEMO", 0L);
		freeMem = freeMemStart;
		// Example: total 2048 MB and free 512 MB give (1536 / 2048) * 100 = 75. If both extras are
		// missing, 0f / 0f is NaN and the int cast yields 0.
		progress = (int)(((float)(totalMem-freeMemStart)/(float)totalMem)*100);
		startProgress = progress;
		// Until a stop arrives, each pass climbs back to where it started.
		endProgress = startProgress;
		// Draws the ring and text at the starting value before the timer begins the sweep.
		handler.sendEmptyMessage(MEG_INITUI);
		timerStart = new Timer();
		// The timer fires once after 500 ms on its own thread, and doAnimation starts a further
		// thread for the loop.
		timerStart.schedule(task, 500);	
	}	
	private TimerTask task = new TimerTask(){	
		@Override
		public void run(){
			doAnimation();
		}
	};
	/**
	 * The stop flag is checked only at the top of a pass, so a pass already running finishes
	 * first. Example: start 75 and stopProgress 54 make the last pass go 75 to 0 to 54.
	 */
	public void doAnimation(){ 
		new Thread(){ 
			public void run(){ 	
				boolean stropFlag = false;
				isAnimationStoped = false;
				do {	
					if (stopAnimation){
						endProgress = stopProgress;
						stropFlag = true;
					}
					try {
						Log.d("TaskManager.FreeMemoryActivity", "[doAnimation--1]:progress="+progress);
						Log.d("TaskManager.FreeMemoryActivity", "startProgress="+startProgress);
						int i=0;
						for ( i=0; i < startProgress; i++) {
							progress=progress-1;
							handler.sendEmptyMessage(MEG_REFRESHCRICLE);
							Thread.sleep(DRAW_INTERVAL);
						}
						Log.d("TaskManager.FreeMemoryActivity", "[doAnimation--2]:progress="+progress);
						Log.d("TaskManager.FreeMemoryActivity", "endProgress="+endProgress);
						for ( i=0; i < endProgress; i++) {
							progress=progress+1;
							handler.sendEmptyMessage(MEG_REFRESHCRICLE);
							Thread.sleep(DRAW_INTERVAL);
						}
						Log.d("TaskManager.FreeMemoryActivity", "[doAnimation--3]:progress="+progress);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (!stropFlag);
				isAnimationStoped = true;
				// Shows the final text and notifies the widget, then closes half a second later.
				handler.sendEmptyMessage(MEG_REFRESHTEXT);  
				handler.sendEmptyMessageDelayed(MEG_CLOSE, 500);
			} 
		}.start(); 
	} 
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs it, which is the
	 * main thread in onCreate, so handleMessage can touch views.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MEG_INITUI) {
				progressBar.setProgressAndText(progress);
			} else if (msg.what == MEG_REFRESHCRICLE) {
				progressBar.setProgress(progress);
			} else if (msg.what == MEG_REFRESHTEXT) {
				// Truncates bytes to whole megabytes.
				int freeMemory = (int) (freeMem / MEGABYTE);
				String txtFreeMemory = getString(R.string.freeMemory, freeMemory);
				freeText.setText(txtFreeMemory);				
			       
				// Explicit broadcast to TaskWidgetProvider carrying the freed and starting memory
				// in whole megabytes.
				Intent myIntent = new Intent(context, TaskWidgetProvider.class);
		        myIntent.setAction("com.teltario.taskwidget.KILLALL_END");
		        myIntent.putExtra("FreeMemoryDelta",(int)(freeMemDelta/MEGABYTE));
		        myIntent.putExtra("StartMemory",(int)(freeMemStart/MEGABYTE));
				context.sendBroadcast(myIntent);				
			} else if (msg.what == MEG_CLOSE) {
				sendBroadcast(new Intent("service.finish"));
				// This "finish" is also caught by mFinishReceiver, which closes this activity.
				sendBroadcast(new Intent("finish"));				
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mFinishReceiver);			
		super.onDestroy();
		// Terminates the whole app process once the activity is destroyed.
		System.exit(0);
	}
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("finish".equals(action)) {
				Log.d("TaskManager.FreeMemoryActivity", "I am " + getLocalClassName()+",now finishing myself...");
				finish();
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			} else if ("animation.stop".equals(action)){
				Log.d("TaskManager.FreeMemoryActivity", "-------ACTION_ANIMATION_STOP-------");				
				// In bytes, like freeMem; a missing extra counts as nothing freed.
				long addMemory = intent.getLongExtra("ADD_FREE_MEMO", 0);
				Log.d("TaskManager.FreeMemoryActivity", "freeMem_start="+(int)(freeMem/MEGABYTE));
				Log.d("TaskManager.FreeMemoryActivity", "addMemory="+addMemory);
				freeMem = freeMem + addMemory;
				freeMemDelta = addMemory;
				Log.d("TaskManager.FreeMemoryActivity", "freeMem_end="+(int)(freeMem/MEGABYTE));
				// Example: total 2048 MB, free 512 + 410 = 922 MB gives (1126 / 2048) * 100 =
				// 54.98, cast to 54.
				stopProgress = (int)(((float)(totalMem-freeMem)/(float)totalMem)*100);
				stopAnimation = true;
			}
		}
	};
}
