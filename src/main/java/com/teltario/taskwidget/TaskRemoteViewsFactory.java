/*
 * Supplies the rows of an app widget's collection view. onDataSetChanged snapshots process items,
 * their memory sizes and total memory from the shared TaskWidgetDataUtils and asks
 * TaskWidgetUIUtils to refresh the widget. getCount and getViewAt read those snapshots and fetch
 * them lazily if the host asks first. Each row shows an icon, label and megabytes, and carries
 * fill-in intents tagged "lock", "start" or "remove" with the position and package name. Packages
 * that cannot be force-stopped are drawn dimmed and locked.
 */
package com.teltario.taskwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.NumberFormat;
import java.util.ArrayList;

class TaskRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Static, so every factory shares one instance, set by the first onCreate.
     */
    private static TaskWidgetDataUtils sUtils = null;

    private Context mContext;
    private int mAppWidgetId;

    /**
     * Parallel lists read at the same position; positions past the shorter one render an empty
     * row.
     */
    ArrayList<RunningState.MergedItem> mItems;
    ArrayList<Double> mItemsMem;
    
    byte[] mBuffer = new byte[1024];

    int mLastNumBackgroundProcesses = -1;
    int mLastNumForegroundProcesses = -1;
    int mLastNumServiceProcesses = -1;
    long mLastBackgroundProcessMemory = -1;
    long mLastForegroundProcessMemory = -1;
    long mLastServiceProcessMemory = -1;
    long mLastAvailMemory = -1;
    private boolean receiveFirstIntent = false;
    private boolean isOnActiveWindow = false;
    /**
     * Static total memory, reloaded in getViewAt while it is still zero or below.
     */
    static double mem_total = 0;
	public TaskRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent names no widget.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d("TaskManager.TaskRemoteViewsFactory", "My ID : " + mAppWidgetId);
    }

	@Override
	public void onCreate() {
		Log.d("TaskManager.TaskRemoteViewsFactory", "onCreate()");
		if(sUtils == null){
			sUtils = TaskWidgetDataUtils.getInstance(mContext);
		}
	}
	@Override
	public void onDestroy() {
		Log.d("TaskManager.TaskRemoteViewsFactory", "onDestroy()");
	}
	@Override
	public void onDataSetChanged() {
    Log.i("arica", "----------onDataSetChange ");
		mItems = sUtils.getWidgetData();
		mItemsMem = sUtils.getMemoryData();	
		mem_total = sUtils.getMemTotal();
        Log.i("arica", "updateRemoteViews at onDataSetChanged with Items size = " + mItems.size());
        TaskWidgetUIUtils.getInstance(mContext).updateRemoteViews(mContext,mAppWidgetId);
	}
	@Override
	public int getCount() {
		if(mItems == null)
			mItems = sUtils.getWidgetData();
		// getCount relies on getWidgetData returning a non-null list.
		return mItems.size();
	}
	@Override
	public RemoteViews getViewAt(int position) {
		 RemoteViews rv = null;
		 if(mItems == null)
			 mItems = sUtils.getWidgetData(); 
		 if(mItemsMem == null)
			 mItemsMem = sUtils.getMemoryData();		
		// Both bounds are checked because the two lists are fetched separately and may differ in
		// size.
		if(position < mItems.size() && position < mItemsMem.size()){			
			RunningState.MergedItem item = null;		 
			try {item = mItems.get(position);
			} catch(Exception ex) {rv = new RemoteViews(mContext.getPackageName(), R.layout.row_layout); return rv;}
			rv = new RemoteViews(mContext.getPackageName(), R.layout.row_layout);			
			PackageManager pm = mContext.getPackageManager();
	        // Total memory is reloaded if no data change has set it yet.
	        if(mem_total <=0 ) {
	        	mContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
	            mem_total = sUtils.getMemTotal();
	        }
	        Double mem_Item_Mem= 0.0;
	        try {
	        	mem_Item_Mem = mItemsMem.get(position);
	        	Log.e("TaskManager.TaskRemoteViewsFactory","mem_Item_Mem "+item.mProcess.mProcessName+" "+mem_Item_Mem);
	        }catch(Exception ex) {rv = new RemoteViews(mContext.getPackageName(), R.layout.row_layout); return rv;}
	        RunningState.BaseItem currentItem = item;
	        // Items without package info borrow it and the display label from their process, after
	        // ensureLabel has resolved them.
	        if(currentItem.mPackageInfo == null ) {
		        if(currentItem instanceof RunningState.MergedItem){
			        ((RunningState.MergedItem)currentItem).mProcess.ensureLabel(pm);
			        ((RunningState.MergedItem)currentItem).mPackageInfo = ((RunningState.MergedItem)currentItem).mProcess.mPackageInfo;
			        ((RunningState.MergedItem)currentItem).mDisplayLabel = ((RunningState.MergedItem)currentItem).mProcess.mDisplayLabel;
		        }	
	        }		        
	        NumberFormat percentInstance = NumberFormat.getPercentInstance();
	        percentInstance.setMaximumFractionDigits(1);	       
	        // Shared by all three click intents: the row position and the package name that the
	        // click handler acts on.
	        Bundle extras = new Bundle();
	        extras.putInt("com.teltario.taskwidget.EXTRA_ITEM", position);
	        extras.putString("process", item.mPackageInfo.packageName);
	        Intent lockIntent = new Intent();
	        lockIntent.putExtra("op", "lock");
	        lockIntent.putExtras(extras);
	        // Fill-in intents are merged by the host into the collection's click template, so each
	        // row only supplies its extras.
	        rv.setOnClickFillInIntent(R.id.lock, lockIntent);
	        Intent startIntent = new Intent();
	        startIntent.putExtra("op", "start");
	        startIntent.putExtras(extras);         
	        // Packages that cannot be force-stopped get a closed lock, no selector, a
	        // half-transparent icon, a grey label and no remove intent.
	        if(!sUtils.canForceStop(item.mPackageInfo.packageName)){
	        	rv.setImageViewResource(R.id.lock, R.drawable.ic_lock_normal);	
				rv.setViewVisibility(R.id.selector, View.INVISIBLE);
				rv.setViewVisibility(R.id.selected, View.VISIBLE);				
				if(currentItem.mPackageInfo !=null)
					rv.setImageViewBitmap(R.id.image, drawableToBitmap(currentItem.mPackageInfo.loadIcon(pm),false));	
				else
					rv.setImageViewBitmap(R.id.image, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher_default));	
				rv.setTextViewText(R.id.label, currentItem.mDisplayLabel);	
				rv.setTextColor(R.id.label, 0xFF969696);
				// Two decimals, e.g. 12.3456 becomes "12.35 MB".
				rv.setTextViewText(R.id.mem, String.format("%.02f", mem_Item_Mem) + " MB");
		        rv.setOnClickFillInIntent(R.id.view_label, startIntent);
	        }else{
	        	// Force-stoppable packages get an open lock, a visible selector wired to the
	        	// remove intent, a full-opacity icon and a darker label.
	        	rv.setImageViewResource(R.id.lock, R.drawable.ic_lock_open); 
	        	rv.setViewVisibility(R.id.selector, View.VISIBLE);
	        	rv.setViewVisibility(R.id.selected, View.GONE);	            
	            Intent removeIntent = new Intent();
	            removeIntent.putExtra("op", "remove");
	            removeIntent.putExtras(extras);	            
		        rv.setOnClickFillInIntent(R.id.selector, removeIntent);
				if(currentItem.mPackageInfo !=null)
					rv.setImageViewBitmap(R.id.image, drawableToBitmap(currentItem.mPackageInfo.loadIcon(pm),true));	//Drawable  to  Bitmap 
				else
					rv.setImageViewBitmap(R.id.image, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher_default));	
				rv.setTextViewText(R.id.label, currentItem.mDisplayLabel);	
				rv.setTextColor(R.id.label, 0xFF323232);
				rv.setTextViewText(R.id.mem, String.format("%.02f", mem_Item_Mem) + " MB");
		        rv.setOnClickFillInIntent(R.id.view_label, startIntent);
	        }	
	        if(position >= mItems.size() -1 ){
	        	Log.d("TaskManager.TaskRemoteViewsFactory", "getViewTotal = "+mItems.size());
	        }
		}else
		rv = new RemoteViews(mContext.getPackageName(), R.layout.row_layout);
		return rv;
	}
	@Override
	public RemoteViews getLoadingView() {
		// The plain row layout is shown while a real row is still being built.
		return new RemoteViews(mContext.getPackageName(), R.layout.row_layout);
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public long getItemId(int position) {
		// Ids are positions, declared stable by hasStableIds.
		return position;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	//Drawable  to  Bitmap
   private Bitmap drawableToBitmap(Drawable drawable, boolean opacity)  {
    	 // Renders the drawable at its intrinsic size; non-opaque icons need ARGB_8888 to keep
    	 // alpha, while opaque ones use RGB_565 at half the memory. When opacity is false the icon
    	 // is drawn at alpha 125 of 255, about half. It expects a positive intrinsic size, because
    	 // createBitmap rejects zero or negative dimensions.
    	 Bitmap.Config config;
            if(drawable.getOpacity() != PixelFormat.OPAQUE) {
                       config = Bitmap.Config.ARGB_8888;
             } else {
                       config = Bitmap.Config.RGB_565;
             }
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);  
            Canvas canvas = new Canvas(bitmap);  
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
            if(!opacity)
                drawable.setAlpha(125);
            else
            	drawable.setAlpha(255);
            drawable.draw(canvas);  
            return bitmap;
    }

}
