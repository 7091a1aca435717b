/*
 * Drives the task-manager home-screen widget by handling its broadcasts and pushing list refreshes
 * to every instance. On the first broadcast it obtains the shared TaskWidgetDataUtils and
 * registers itself as its update listener; if that singleton did not exist yet, it loads the data
 * before anything else. onReceive then dispatches by action: TOAST_ACTION applies the "op" extra
 * (remove, lock, start) to one list item, REFRESH closes all closable tasks, locale changes
 * schedule a late refresh, and KILLALL_BEGIN/KILLALL_END bracket a memory clear. One static
 * Handler queues MSG_NOTIFY_CHANGED, which asks the data utils for an update, and onUpdatedata
 * answers by notifying every widget's list. onUpdate and onAppWidgetOptionsChanged rebuild whole
 * views through TaskWidgetUIUtils.
 */
package com.teltario.taskwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.util.Log;

public class TaskWidgetProvider extends AppWidgetProvider implements TaskUtilis.OnUpdateDataListener{

    private final String TAG = "TaskManager.TaskWidgetProvider";
    /**
     * Static so it survives across receiver instances; it is set lazily in onReceive or
     * MemoryClearEnd and read by the static Handler.
     */
    private static TaskWidgetDataUtils sUtils = null;
    Context mContext;
    int mUserId = UserHandle.myUserId();
    static boolean isSecondKill = false;
    /**
     * Stays -1 until a "start" operation records the tapped item's index.
     */
    static int mSelectedItemPosition = -1;
    public static final Object mLock = new Object();
    private long mMemoryStart = 0;
    public void setSelectedItemPosition(int selectedItem) {
        mSelectedItemPosition = selectedItem;
    }

    private static TaskWidgetProvider sInstance = null;
    public TaskWidgetProvider() {
        // Each construction overwrites the static reference, so getInstance returns the most
        // recently built provider, or null before any.
        sInstance = TaskWidgetProvider.this;
    }
    public static TaskWidgetProvider getInstance() {
        return sInstance;
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Stops the list service once the last widget instance is removed.
        context.stopService(new Intent(context, TaskWidgetService.class));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Checked before getInstance, because that call creates the singleton; only a freshly
        // created one needs the blocking load below.
        boolean bexist = TaskWidgetDataUtils.IsInstanceExist();
        if(sUtils == null){
            sUtils = TaskWidgetDataUtils.getInstance(mContext);
            sUtils.AddUpdateDataListener(TaskWidgetProvider.this);
            if(!bexist) {
                //get the recenttasklist, runningtask list and packageinfo map and update data, icon, lable
                sUtils.WaitForData();
                //Run all the update functions except refreshcancelList.
                sUtils.refreshItems();
            }
        }
        String operation = intent.getStringExtra("op");
        String package_name = intent.getStringExtra("process");
        Log.d(TAG, "onReceive() " + intent.getAction() );
        Log.d(TAG, "onReceive() " + operation + " " + package_name );
        if (intent.getAction().equals("com.teltario.taskwidget.TOAST_ACTION")) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            // Index of the tapped row, carried in the item's fill-in intent; it defaults to 0 when
            // absent.
            int viewIndex = intent.getIntExtra("com.teltario.taskwidget.EXTRA_ITEM", 0);
            // Resolved before the operation is known but used only by "start"; it is null when the
            // package has no launchable activity, and then nothing happens.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(package_name);
                if (operation.equals("remove")) {
                    sUtils.closeSingleTask(viewIndex);
                    notifyRemoteViews(mContext);
                } else if (operation.equals("lock")) {
                    sUtils.addOrRemoveLockItem(package_name);
                    notifyRemoteViews(mContext);
                } else if (operation.equals("start")) {
                    if( launchIntent!= null ) {
                        // The selection is stored and the list notified before the launch, so the
                        // redrawn list can reflect the tapped row.
                        setSelectedItemPosition(viewIndex);
                        notifyRemoteViews(mContext);
                        mContext.startActivity(launchIntent);
                    }

                }
            }
        else if( intent.getAction().equals("com.teltario.taskwidget.REFRESH") ){
            Log.d("arica7", "=== CLOSE_ALL_ACTION ===");
            // Cancels any queued refresh and queues a new one 5 s after the close-all; two taps 2
            // s apart therefore yield one refresh, 5 s after the second.
            mHandler.removeMessages(MSG_NOTIFY_CHANGED);
            sUtils.closeAllCanTask();
            notifyRemoteViews(mContext);
            mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_CHANGED, 5000);
        } else if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
            Log.d(TAG,  intent.getAction());
            mHandler.removeMessages(MSG_NOTIFY_CHANGED);
            // Repeated locale broadcasts collapse into a single refresh 30 s after the last one.
            mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_CHANGED, 30000);
        }
        else if( intent.getAction().equals("com.teltario.taskwidget.KILLALL_BEGIN")){
          MemoryClearBegin(0);
        }
        else if( intent.getAction().equals("com.teltario.taskwidget.KILLALL_END")){
          int fm = intent.getIntExtra("FreeMemoryDelta", 0);
          int sm = intent.getIntExtra("StartMemory", 0);
          Log.d("arica", "memoryclean delta num="+fm );
          Log.d("arica", "memoryclean start num="+sm );
          Log.d(TAG, "FRESH_END_KILL_ALL_ACTION");
          // Missing extras arrive as 0; MemoryClearEnd then falls back to the stored start value.
          MemoryClearEnd(sm,fm);
        }
        // Runs last, so the standard widget callbacks such as onUpdate see sUtils already set up.
        super.onReceive(context, intent);
    }
    private static final int MSG_NOTIFY_CHANGED = 200;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first initializes this class and is shared by all provider instances.
     */
    private static final Handler mHandler = new Handler() {
     public void handleMessage(Message msg) {
          Log.d("arica7", "handleMessage() " + msg.what);
          switch (msg.what) {
          case MSG_NOTIFY_CHANGED:
               if ( sUtils!=null) {
                   // onUpdatedata acts only on this same MSG_REFRESH_UI code.
                   sUtils.updateNow(RunningState.MSG_REFRESH_UI);
               }
               break;
          default:
               break;
     }
    }
   };

    public void MemoryClearBegin(long sm){
      // Cancels any queued refresh so none fires while memory is being cleared.
      mHandler.removeMessages(MSG_NOTIFY_CHANGED);
      mMemoryStart = sm;
    }
    @SuppressWarnings("deprecation")
    public void MemoryClearEnd(long sm, long fm){
      mHandler.removeMessages(MSG_NOTIFY_CHANGED);
      // Only reuses a singleton that already exists, passing no context; if none exists the boost
      // and refresh are skipped entirely.
      if( sUtils==null ){
        boolean bexist = TaskWidgetDataUtils.IsInstanceExist();
        if(bexist)
           sUtils = TaskWidgetDataUtils.getInstance(null);
      }
      if( sUtils!=null ){
        // A non-positive start value falls back to the one MemoryClearBegin stored.
        if( sm <=0 )
           sm = mMemoryStart;
        sUtils.boost(sm,fm);
        int num = notifyRemoteViews(mContext);
        // A follow-up refresh is queued only when at least one widget instance exists.
        if( num>0 ) {
          mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_CHANGED, 5000);
        }
      }
    }
    /**
     * Makes each instance's list reload its data and returns the instance count, 0 when no widget
     * is placed.
     */
    public int notifyRemoteViews( Context context ){
      Log.d(TAG, "notifyRemoteViews()" );
      ComponentName thisWidget = new ComponentName(context, TaskWidgetProvider.class);
      int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
      AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
                  appWidgetIds, R.id.taskWidgetList);
      return appWidgetIds.length;
    }
   
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                    AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d(TAG, "onAppWidgetOptionsChanged()");
        TaskWidgetUIUtils uiUtils = TaskWidgetUIUtils.getInstance(context);
        // Rebuilds the full views of just the widget whose options changed.
        uiUtils.updateRemoteViews(context,appWidgetId);
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate()");
        for (int i = 0; i < appWidgetIds.length; i++) {
            TaskWidgetUIUtils.getInstance(context).updateRemoteViews(context, appWidgetIds[i]);
        }
    }

    /**
     * On show, queues an immediate refresh unless hasBoostTime is true or one is already queued;
     * on hide, drops the queued refresh. It relies on mContext having been set by an earlier
     * onReceive.
     */
    public void onVisibilityChanged(Context context, int appWidgetId, boolean isVisible) {
        Log.d(TAG, "onVisibilityChanged() appWidgetId = "+appWidgetId+" isVisible = " + isVisible);
        if(isVisible){
            //foreground / display
            TaskUtilsInterface ssUtils = TaskUtilsInterface.getInstance(mContext);
            if(!ssUtils.hasBoostTime()){
                Log.d(TAG, "onVisibilityChanged() ssUtils.hasBoostTime() = "+ssUtils.hasBoostTime());
                if(!mHandler.hasMessages(MSG_NOTIFY_CHANGED)){
                    Log.d(TAG, "onVisibilityChanged() sendMessageDelayed(mHandler.obtainMessage(MSG_NOTIFY_CHANGED) ");
                    mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_CHANGED,0);
                }
            }
        }
        else{
            //background
            mHandler.removeMessages(MSG_NOTIFY_CHANGED);
        }
    }
    
    @Override
    public void onUpdatedata(int arg) {
        Log.d(TAG, "listener  onUpdatedata()");
        // Any other update code is ignored.
        if( arg==RunningState.MSG_REFRESH_UI )
          notifyRemoteViews(mContext);
    }
}
