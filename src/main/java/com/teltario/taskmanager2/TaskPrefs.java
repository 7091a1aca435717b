/*
 * Static accessors over a private SharedPreferences file holding the widget's on/off flag, warning
 * flags and the time of the last boost. getInstance must run before any other method, because it
 * is what opens the preference file into the static prefs field; calling a getter first fails with
 * a NullPointerException. Every setter writes one key and commits synchronously, ignoring the
 * boolean that commit returns.
 */
package com.teltario.taskmanager2;

import android.content.Context;
import android.content.SharedPreferences;

public final class TaskPrefs {
    private static TaskPrefs instance;
    private static SharedPreferences prefs;
    private static Context mContext;
    private TaskPrefs() { 
    }
    public static boolean isFsWarningBoost() {
        return prefs.getBoolean("FSWarningBoost", true);
    }
    public static void disableFsWarningBoost() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FSWarningBoost", false);
        edit.commit();
    }    
    public static boolean isWidgetEnabled() {
        return prefs.getBoolean("widget_enable", false);
    }
    public static boolean isIgnoreNotification() {
        return prefs.getBoolean("ignore_notification", false);
    }
    public static void enableIgnoreNotification() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("ignore_notification", true);
        edit.commit();
    }
    /**
     * Refuses a boost only when a previous boost time is stored and the current time is at most
     * ten seconds after it. Example: stored 50000 and now 57000 give a diff of 7000, so false; now
     * 61000 gives 11000 and true. A stored 0 means no boost yet, and a negative diff from a clock
     * set back also allows the boost.
     */
    public static boolean isBoostAllowed() {
        boolean result = true;
        long lastBoostTime = prefs.getLong("boost_time", 0);
        long diff = System.currentTimeMillis() - lastBoostTime;
        if (lastBoostTime != 0 && diff <= 10 * 1000 && diff >= 0) {
            result = false;
        }
        return result;
    }
    public static boolean isFsWarningCloseOneApp() {
        return prefs.getBoolean("FSWarningCloseOneApp", true);
    }
    public static void disableFsWarningCloseOneApp() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("FSWarningCloseOneApp", false);
        edit.commit();
    }
    
    
    /**
     * Only the first context and the first preference file are kept; later calls with another
     * context return the same singleton unchanged.
     */
    public static TaskPrefs getInstance(Context context) {
        if (mContext == null) {
            mContext = context;
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences("tm_preference", Context.MODE_PRIVATE);
        }
        if (instance == null) {
            instance = new TaskPrefs();
        }
        return instance;
    }
    public static void setBoostTime(long time) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("boost_time", time);
        edit.commit();
    }
    public static void setWidgetEnabled(boolean enable) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("widget_enable", enable);
        edit.commit();
    }
    public static void setAutoBoost(boolean enable) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("auto_boost", enable);
        edit.commit();
    }
    public static boolean isLowMemoryCheckDisabled() {
        return prefs.getBoolean("low_memory_check_disabled", false);
    }
    /**
     * Keeps the last stored available memory instead of reading it again.
     */
    public static boolean isConstantMemory() {
        return prefs.getBoolean("constant_memory", false);
    }
    /**
     * On by default: available memory comes from the device until a boost publishes one.
     */
    public static boolean isDirectMemoryQuery() {
        return prefs.getBoolean("direct_memory_query", true);
    }
}
