/*
 * Reads and writes single settings rows through the content provider at URI. Each row is picked by
 * its key column and keeps its value in a typed column: value_long holds the available-memory size
 * and value_boolean holds the stop-animation flag. Getters query one column and read the first
 * row. When there is no row, the cursor is null, or the read throws, they fall back to a default:
 * 0 for the memory size and true for the animation flag.
 */
package com.teltario.quickclean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class SettingProvider {

    public static final Uri URI = Uri
            .parse("content://com.teltario.taskwidget.contentprovider/setting");
    private static long cachedAvailableMemory = 0;
    private static String[] booleanProjection = { "value_boolean" };
    private static String[] longProjection = { "value_long" };
    /**
     * Shared by both setters. Clearing it first keeps a value put by the other setter out of the
     * update.
     */
    static ContentValues values = new ContentValues();

    public static long getAvailableMemorySize(ContentResolver contentResolver) {
        long memorySize = 0;
        if (cachedAvailableMemory != 0) {
            memorySize = cachedAvailableMemory;
        } else {
            Cursor cursor = contentResolver.query(URI, longProjection,
                    "key = 'available_memo_size'", null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    memorySize = cursor.getLong(0);
                }
            } catch (Exception e) {
                // A failing read reports 0, the same as a missing row, so callers can't tell the
                // two apart.
                memorySize = 0;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return memorySize;
    }

    public static void setAvailableMemorySize(ContentResolver contentResolver,
            long memorySize) {
        // Replaces only value_long on rows whose key is available_memo_size.
        values.clear();
        values.put("value_long", memorySize);
        contentResolver.update(URI, values, "key = 'available_memo_size'", null);
    }

    public static void setStopAnimation(ContentResolver contentResolver,
            boolean isStop) {
        values.clear();
        values.put("value_boolean", isStop);
        contentResolver.update(URI, values, "key = 'stop_animation'", null);
    }

    public static boolean isStopAnimation(ContentResolver contentResolver) {
        // Starts true, so any failed or empty query reports that the animation is stopped.
        boolean isStop = true;
        Cursor cursor = contentResolver.query(URI, booleanProjection,
                "key = 'stop_animation'", null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The boolean column is read as an int, and any value above 0 counts as true.
                isStop = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            // fall back to the default value
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isStop;
    }
}
