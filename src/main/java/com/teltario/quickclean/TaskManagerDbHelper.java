/*
 * Creates and migrates the settings database at schema version 8. The settings table holds one row
 * per key with separate typed value columns, and is seeded with six keys whose values start false
 * or 0.
 */
package com.teltario.quickclean;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class TaskManagerDbHelper extends SQLiteOpenHelper {
    public TaskManagerDbHelper(Context context) {
        super(context, "taskmanager.db", null, 8);
    }

    private static void createTable(SQLiteDatabase db) {
        // key is not unique, so inserting an existing key adds a second row rather than replacing
        // it.
        db.execSQL("create table settings (_id integer primary key,key text,value_text text,value_long long, value_int integer, value_boolean boolean);");
    }

    private static void insertDefaults(SQLiteDatabase db) {
        // One ContentValues is reused; clearing it between inserts keeps a previous row's value
        // column out of the next row.
        ContentValues v = new ContentValues();
        v.put("key", "widget_enable");
        v.put("value_boolean", Boolean.valueOf(false));
        db.insert("settings", null, v);

        v.clear();

        v.put("key", "boost_time");
        v.put("value_long", Integer.valueOf(0));
        db.insert("settings", null, v);

        v.clear();

        v.put("key", "available_memo_size");
        v.put("value_long", Integer.valueOf(0));
        db.insert("settings", null, v);

        v.clear();

        v.put("key", "total_memo_size");
        v.put("value_long", Integer.valueOf(0));
        db.insert("settings", null, v);

        v.clear();

        v.put("key", "bind_asus_service");
        v.put("value_boolean", Boolean.valueOf(false));
        db.insert("settings", null, v);

        v.clear();

        v.put("key", "stop_animation");
        v.put("value_boolean", Boolean.valueOf(false));
        db.insert("settings", null, v);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Defaults are inserted right after the table is made, so reads find each key from the
        // first open.
        createTable(db);
        insertDefaults(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldV,
            int newV) {
        // Versions below 3 and exactly 7 are rebuilt from scratch, losing stored values; versions
        // 3 to 6 moving to 8 keep their rows and only gain the stop_animation row, e.g. upgrading
        // from 5 to 8 adds that one row.
        if (oldV < 3) {
            db.execSQL("DROP TABLE IF EXISTS settings");
            createTable(db);
            insertDefaults(db);
        } else if (oldV == 7) {
            db.execSQL("DROP TABLE IF EXISTS settings");
            createTable(db);
            insertDefaults(db);
        } else if (newV == 8) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("key", "stop_animation");
            values.put("value_boolean", Boolean.valueOf(false));
            db
                    .insert("settings", null, values);
        }
    }
}
