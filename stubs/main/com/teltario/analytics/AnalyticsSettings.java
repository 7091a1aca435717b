package com.teltario.analytics;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

/**
 * Stand-in for the device framework's analytics settings: the user's "send analytics" choice is one
 * system setting, off unless set, and a change to it reaches the observers registered here.
 */
public class AnalyticsSettings {
    public static final String KEY = "analytics_enabled";

    public static boolean getEnableAsusAnalytics(Context context) {
        return Settings.System.getInt(context.getContentResolver(), KEY, 0) == 1;
    }

    public static void registerContentObserver(Context context, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(KEY), false, observer);
    }

    public static void unregisterContentObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
