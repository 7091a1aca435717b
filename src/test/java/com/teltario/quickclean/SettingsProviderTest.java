/*
 * Checks the settings content provider reached through SettingProvider: a new database must hold
 * each default key exactly once, values written by SettingProvider's setters must read back, and
 * opening a database marked as an older version must leave the default rows present once.
 * upgradeFrom creates the database through the provider, edits it with raw SQL, stamps a lower
 * version, and then reopens it through TaskManagerDbHelper. rows counts matching rows through the
 * resolver, and assertDefaultsOnce applies that count to each default key.
 */
package com.teltario.quickclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.taskwidget.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TaskManagerContentProvider through SettingProvider, job 27. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {
    private final Device device = new Device();
    private final ContentResolver resolver = device.app.getContentResolver();

    /**
     * The six keys that a new or upgraded settings table must hold, each exactly once.
     */
    private static final String[] DEFAULT_KEYS = {"widget_enable", "boost_time", "available_memo_size", "total_memo_size", "bind_asus_service", "stop_animation"};

    /**
     * Selects with a bound argument on the key column, so 0 means the key is missing and 2 or more
     * means it is duplicated; try-with-resources closes the cursor even when an assertion fails
     * later.
     */
    private int rows(String key) {
        try (Cursor c = resolver.query(SettingProvider.URI, null, "key = ?", new String[] {key}, null)) {
            return c.getCount();
        }
    }

    private void assertDefaultsOnce() {
        for (String key : DEFAULT_KEYS) {
            // The key is the assertion message, so a failure names the key that is missing or
            // duplicated.
            assertEquals(key, 1, rows(key));
        }
    }

    @Test
    public void aNewDatabaseHoldsItsDefaultsAndKeepsWhatBoostWrites() {
        assertDefaultsOnce();
        assertEquals(0, SettingProvider.getAvailableMemorySize(resolver));
        assertFalse(SettingProvider.isStopAnimation(resolver));

        // Device.MB is a long, so 1234 * Device.MB is 1,293,942,784 bytes computed in long
        // arithmetic.
        SettingProvider.setAvailableMemorySize(resolver, 1234 * Device.MB);
        SettingProvider.setStopAnimation(resolver, true);
        assertEquals(1234 * Device.MB, SettingProvider.getAvailableMemorySize(resolver));
        assertTrue(SettingProvider.isStopAnimation(resolver));
    }

    /** Turns the app's database into an older version's, then opens it as the app does. */
    private void upgradeFrom(int version, String... sql) {
        // Acquiring and closing a provider client creates the provider, which creates
        // taskmanager.db on disk before it is opened directly below.
        device.app.getContentResolver().acquireContentProviderClient(SettingProvider.URI).close();
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE, so the raw statements can change the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(device.app.getDatabasePath("taskmanager.db").getPath(), null, 0);
        for (String s : sql) db.execSQL(s);
        // The lower version is written into the file, so the helper's next open treats the schema
        // as that older version.
        db.setVersion(version);
        db.close();
        // Only opening the database is needed, because the helper runs its version checks on open;
        // it is closed straight away.
        new TaskManagerDbHelper(device.app).getReadableDatabase().close();
    }

    @Test
    public void olderVersionsAreUpgradedToTheDefaultRowsOnce() {
        // versions 3 to 6 lack the stop_animation row
        upgradeFrom(5, "delete from settings where key = 'stop_animation'");
        assertEquals(1, rows("stop_animation"));
        // versions 1, 2 and 7 are rebuilt
        upgradeFrom(7, "delete from settings where key = 'widget_enable'");
        assertDefaultsOnce();
        // Leaves an empty settings table with the bare columns, so every default row has to come
        // from the upgrade.
        upgradeFrom(2, "drop table settings", "create table settings (_id integer primary key,key text,value text)");
        assertDefaultsOnce();
    }
}
