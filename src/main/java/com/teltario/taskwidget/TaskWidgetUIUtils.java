/*
 * Builds and pushes the complete RemoteViews for one widget instance. It binds the list to
 * TaskWidgetService and shows the empty-state text when there are no items. It also draws the task
 * count into a bitmap, fills the memory bar and wires item taps and the close-all button back to
 * TaskWidgetProvider. A process-wide singleton holds the data utils plus per-widget caches of
 * bitmaps and paints keyed by widget id. getInstance must run first, because init fetches the data
 * utils with the context of that first call.
 */
package com.teltario.taskwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 
 * this is a UI utility for RemoteViews that to update task manager widget 
 *
 */
public class TaskWidgetUIUtils {
    /**
     * Built once with the context of the first getInstance call; later contexts do not replace it.
     */
    private static TaskWidgetUIUtils sInstance = null;
    private Context mContext = null;
    private TaskWidgetDataUtils sUtil = null;
    /**
     * One count bitmap per widget id; the previous bitmap is recycled only after the replacement
     * views are pushed.
     */
    Hashtable<Integer,Bitmap> myBitmapHash     = new Hashtable<Integer,Bitmap>();
    /**
     * One Paint per widget id, created on first use; its text size is reset on every build.
     */
    HashMap<Integer,Paint>     mPaintHash    = new HashMap<Integer, Paint>();
    
    private TaskWidgetUIUtils(Context context){
        mContext = context;
    }
    
    public static TaskWidgetUIUtils getInstance( Context context ){
        if (sInstance == null) {
            sInstance = new TaskWidgetUIUtils(context);
            sInstance.init();
        }
        return sInstance;
    }
    
    private void init(){
        sUtil = TaskWidgetDataUtils.getInstance(mContext);
    }
    

    @SuppressWarnings("deprecation")
    public void updateRemoteViews(Context context, int appWidgetId) {
        Intent intent = new Intent(context, TaskWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.task_widget);
        rv.setRemoteAdapter(appWidgetId, R.id.taskWidgetList, intent);

        ArrayList<RunningState.MergedItem> ls = sUtil.getWidgetData(); 
        int arraysize = ls.size();
        
        rv.setViewVisibility(2131492869, View.GONE);
        // The empty-state text is visible only when the item list has zero entries.
        rv.setViewVisibility(R.id.app_no_task_text, (arraysize>0)? View.GONE : View.VISIBLE);
        Resources resources = context.getResources();
        boolean isTablet = resources.getBoolean(R.bool.IsTablet);
        boolean isA68 = resources.getBoolean(R.bool.IsA68);
        boolean showMemA  = context.getResources().getBoolean(R.bool.showMemBarA);
        boolean showMemB  = context.getResources().getBoolean(R.bool.showMemBarB);
        // The old bitmap is kept aside and recycled only after updateAppWidget has sent the views
        // with the new one.
        Bitmap bm_bk = myBitmapHash.get(appWidgetId);
        myBitmapHash.remove(appWidgetId);
        myBitmapHash.put(appWidgetId, buildTaskNumBitmap(arraysize, isTablet,isA68,appWidgetId)); 
        rv.setImageViewBitmap(R.id.app_tasks_num_text, myBitmapHash.get(appWidgetId));
        double avail    = sUtil.getMemUsed();
        // avail holds the used amount and blocked holds the rest, so avail + blocked is the total;
        // with 1200 used of 2000, blocked is 800.
        double blocked  = sUtil.getMemTotal()-avail;
        // Filled when the first resource flag or either memory-bar flag is true.
        if ( resources.getBoolean(2131296261) || showMemA || showMemB)                                                   
        {                                                                                        
          int i = (int) (avail + blocked);
          rv.setTextViewText(R.id.memoryBar_String, Double.valueOf(avail).intValue() + "/" + String.valueOf(i) + " MB");
          rv.setProgressBar(R.id.memoryBar,
                  100,
                  Double.valueOf((avail/(avail +blocked))*100).intValue()
                  ,false
                  );
        }                                                                                        
        
        
        // Here we setup the a pending intent template. Individuals items of a collection
        // cannot setup their own pending intents, instead, the collection as a whole can
        // setup a pending intent template, and the individual items can set a fillInIntent
        // to create unique before on an item to item basis.
        Intent toastIntent = new Intent(context, TaskWidgetProvider.class);
        toastIntent.setAction("com.teltario.taskwidget.TOAST_ACTION");
        toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The per-widget data URI keeps widgets' PendingIntents distinct, since intent matching
        // ignores extras and all of them share request code 0 with FLAG_UPDATE_CURRENT.
        toastIntent.setData(Uri.parse("widgetid" + appWidgetId));
        PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, toastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Each row's fill-in extras ("op", "process", EXTRA_ITEM) merge into this template, and
        // onReceive reads them.
        rv.setPendingIntentTemplate(R.id.taskWidgetList, toastPendingIntent);

        if( enableCloseAllBtn() ){
            // No data URI is set, so every widget shares one close-all PendingIntent; it carries
            // no per-widget extra.
            Intent closeAllIntent = new Intent(context, TaskWidgetProvider.class);
            closeAllIntent.setAction("com.teltario.taskwidget.REFRESH");
            rv.setOnClickPendingIntent(R.id.app_tasks_close_all_btn, PendingIntent.getBroadcast(context, 0, closeAllIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        else
            rv.setOnClickPendingIntent(R.id.app_tasks_close_all_btn, null); 
        
        
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
        if( bm_bk!=null && !bm_bk.isRecycled() )
            bm_bk.recycle();
    }
    private boolean enableCloseAllBtn(){
        return true;
    }
    private Bitmap buildTaskNumBitmap(int appNum, boolean isTablet, boolean isA68, int appWidgetId) {
        String taskNum_String = Integer.toString(appNum);
        Paint textPaint = null;
        // If the system font file is missing, the Paint keeps the default typeface.
        if( mPaintHash.get(appWidgetId)==null ){
            textPaint = new Paint();
            File file = new File("/system/fonts/Roboto-Thin.ttf");
            if(file.exists()) {
                Typeface customFont = Typeface.createFromFile(file);
                textPaint.setTypeface(customFont);
            }
            textPaint.setAntiAlias (true);  
            textPaint.setSubpixelText(true);  
            textPaint.setStyle(Paint.Style.FILL);  
            textPaint.setTextAlign(Paint.Align.CENTER);  
            textPaint.setColor(Color.rgb(0, 0x00a2, 0x0092));
            mPaintHash.put(appWidgetId, textPaint);
        }
        else{
            textPaint = mPaintHash.get(appWidgetId);
        }
        float NumTextSize = mContext.getResources().getDimension(R.dimen.app_tasks_num_text_size);
        // The size is re-read on every call, so the cached Paint follows the current resources.
        textPaint.setTextSize(NumTextSize);
        Paint.FontMetrics fms = textPaint.getFontMetrics();
        int textWidth = (int) textPaint.measureText(taskNum_String);
        // The bitmap fits the text exactly: its width is the measured string width and its height
        // spans the font's top to bottom.
        int textHeight = (int) (fms.bottom  - fms.top);
        Bitmap bitmapTaskNum = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasNum = new Canvas(bitmapTaskNum);
        
        // CENTER alignment centers the glyphs on x; the baseline at height minus bottom maps the
        // font top to row 0, so top -40 and bottom 10 give height 50 and baseline 40.
        canvasNum.drawText(taskNum_String, textWidth/2, textHeight - fms.bottom, textPaint); 
        
        return bitmapTaskNum;
    }
}
