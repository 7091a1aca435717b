/*
 * Exposes the settings table for reading and updating; the URI is ignored, so every query and
 * update targets that one table, while insert, delete and getType do nothing and return null or 0.
 */
package com.teltario.quickclean;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TaskManagerContentProvider extends ContentProvider {
	private TaskManagerDbHelper dbHelper;
	private SQLiteDatabase readDb;
	private SQLiteDatabase writeDb;

	@Override
	public int delete(Uri uri, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Both handles are opened once at creation and reused for every later call.
		dbHelper = new TaskManagerDbHelper(getContext());
		writeDb = dbHelper.getWritableDatabase();
		readDb = dbHelper.getReadableDatabase();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs,
			String sortOrder) {
		// Projection, selection, arguments and sort order are passed through as given, with no
		// grouping.
		return readDb
				.query("settings", projection, selection,
						selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		return writeDb.update("settings", values, selection,
				selectionArgs);
	}
}
