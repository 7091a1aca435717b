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

    private int rows(String key) {
        try (Cursor c = resolver.query(SettingProvider.URI, null, "key = ?", new String[] {key}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aNewDatabaseHoldsItsDefaultsAndKeepsWhatBoostWrites() {
        for (String key : new String[] {"widget_enable", "boost_time", "available_memo_size", "total_memo_size", "bind_asus_service", "stop_animation"}) {
            assertEquals(key, 1, rows(key));
        }
        assertEquals(0, SettingProvider.getAvailableMemorySize(resolver));
        assertFalse(SettingProvider.isStopAnimation(resolver));

        SettingProvider.setAvailableMemorySize(resolver, 1234 * Device.MB);
        SettingProvider.setStopAnimation(resolver, true);
        assertEquals(1234 * Device.MB, SettingProvider.getAvailableMemorySize(resolver));
        assertTrue(SettingProvider.isStopAnimation(resolver));
    }

    @Test
    public void versionSevenIsUpgradedWithTheStopAnimationRow() {
        device.app.getContentResolver().acquireContentProviderClient(SettingProvider.URI).close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(device.app.getDatabasePath("taskmanager.db").getPath(), null, 0);
        db.delete("settings", "key = 'stop_animation'", null);
        db.setVersion(7);
        db.close();

        new TaskManagerDbHelper(device.app).getReadableDatabase().close();
        assertEquals(1, rows("stop_animation"));
    }
}
