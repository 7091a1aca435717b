/*
 * Supplies the rows of the app widget's running-process list. onCreate obtains the ProcessCleaner,
 * each onDataSetChanged replaces the item list with its sorted list, and getViewAt turns one item
 * into a row showing icon, label and formatted memory size. Every clickable part of a row carries
 * a fill-in intent whose widget_option code and process name tell the widget which action and
 * which process was tapped.
 */
package com.teltario.taskmanager2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.teltario.taskwidget.R;

import java.util.ArrayList;

final class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context mContext;
    private Bitmap defaultIcon;
    private ProcessCleaner manager;
    private ArrayList items;
    /**
     * Creates and initializes a task factory object
     * 
     * @param  context
     *         The Context for this TaskFactory
     */
    public WidgetListFactory(Context context) {
        mContext = context;
        defaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_app_icon);
    }

    @Override
    public final int getCount() {
        // items stays null until the first onDataSetChanged, so the list reports no rows before
        // then.
        return items == null ? 0 : items.size();
    }
    
    @Override
    public final long getItemId(int position) {
        // Ids are just positions and hasStableIds returns false, so a reordered list is not
        // tracked by id.
        return position;
    }
    
    @Override
    public final RemoteViews getLoadingView() {
        return new RemoteViews(mContext.getPackageName(), R.layout.running_processes_item);
    }
    
    @Override
    public final RemoteViews getViewAt(int position) {    
        RemoteViews rv = null;
        if (position >= items.size()) {
            return null;
        }

        AppItem item = (AppItem) items.get(position);
        String label = item.getAppName();
        boolean isLocked = item.isLocked();
        rv = new RemoteViews(mContext.getPackageName(), R.layout.running_processes_item);
        if (label == null) {
            label = item.getProcessName();
        }
        // A missing icon gets the default icon and also marks the item itself as a system app, a
        // change that stays on the item object held in the list.
        Bitmap icon = item.getIcon();
        if (icon == null) {
            icon = defaultIcon; 
            item.setSystemApp(true);
        }

        rv.setImageViewBitmap(R.id.icon, icon);
        rv.setTextViewText(R.id.name, label);
        rv.setTextViewText(R.id.size, Formatter.formatFileSize(mContext, item.getMemorySize()));
        
        // A new Bundle and Intent are built for each clickable view so each one carries its own
        // option code: 1000 on the cancel button, 1002 or 1003 on the lock button, and 1004 on the
        // app content.
        Bundle extras = new Bundle();
        Intent fillInIntent = new Intent();
        extras.putInt("widget_option", 1000);
        extras.putString("PROCESS_NAME", item.getProcessName());
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.cancel_btn, fillInIntent);
        
        
        extras = new Bundle();
        fillInIntent = new Intent();
        // Locked rows show the pinned drawable, swap the cancel button for its disabled variant,
        // grey the name and send 1003 from the lock button; unlocked rows reverse all four.
        if (isLocked) {
            rv.setImageViewResource(R.id.lock_btn, R.drawable.list_item_pined);
            rv.setViewVisibility(R.id.cancel_btn, View.INVISIBLE);
            rv.setViewVisibility(R.id.cancel_btn_disable, View.VISIBLE);
            extras.putInt("widget_option", 1003);
            extras.putString("PROCESS_NAME", item.getProcessName());
            fillInIntent.putExtras(extras);
            rv.setTextColor(R.id.name, 0xFF969696);
        } else {
            rv.setImageViewResource(R.id.lock_btn, R.drawable.list_item_unpined);
            rv.setViewVisibility(R.id.cancel_btn, View.VISIBLE);
            rv.setViewVisibility(R.id.cancel_btn_disable, View.INVISIBLE);
            extras.putInt("widget_option", 1002);
            extras.putString("PROCESS_NAME", item.getProcessName());
            fillInIntent.putExtras(extras);
            rv.setTextColor(R.id.name, 0xFF000000);
        }
        rv.setOnClickFillInIntent(R.id.lock_btn, fillInIntent);

        extras = new Bundle();
        fillInIntent = new Intent();
        extras.putInt("widget_option", 1004);
        extras.putString("PROCESS_NAME", item.getProcessName());
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.app_content, fillInIntent);
        return rv;
    }
    
    @Override
    public final int getViewTypeCount() {
        // All rows share the running_processes_item layout, which is also used for the loading
        // view.
        return 1;
    }
    
    @Override
    public final boolean hasStableIds() {
        return false;
    }
    
    @Override
    public final void onCreate() {
        Log.d("TaskWidgetService","TaskWidgetService !!!!!!!!!!!!!!!!!! onCreate");
        manager = ProcessCleaner.getInstance(mContext);
    }
    
    @Override
    public final void onDataSetChanged() {
        Log.d("TaskWidgetService", "TaskWidgetService !!!!!!!!!!!!!!!!!!! onDataSetChanged");
        this.items = manager.getSortedList();
    }
    
    @Override
    public final void onDestroy() {
        Log.d("TaskWidgetService","TaskWidgetService !!!!!!!!!!!!!!!!!!!onDestroy");
    }
}
