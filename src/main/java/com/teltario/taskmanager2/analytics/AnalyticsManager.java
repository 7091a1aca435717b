/*
 * Wraps a GoogleAnalytics tracker in a lazily built process-wide singleton that sends events only
 * while analytics is allowed. The constructor reads the tracking id from resources and builds the
 * tracker. updateOptout sets the opt-out flag from a settings value and two system properties, and
 * sendEvent checks that flag before each send. The observer methods register a SettingsObserver,
 * so later setting changes rerun updateOptout. The static fields are shared by every caller, and
 * the Context passed on the first getInstance call is the one kept.
 */
package com.teltario.taskmanager2.analytics;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.teltario.analytics.AnalyticsSettings;
import com.teltario.taskwidget.R;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.r;

public final class AnalyticsManager {
    private Context mContext;

    private static String trackingId;
    private static AnalyticsManager instance = null;
    private static GoogleAnalytics analyticsInstance = null;
    private static Tracker tracker = null;

	private AnalyticsManager(Context context) {
        this.mContext = context;
        // Static, so it is set once when the singleton is built and reused if initTracker runs
        // again.
        trackingId = context.getResources().getString(R.string.ga_trackingId);
        initTracker();
	}
	
	private void initTracker() {
        r.cN().cP();
        
        analyticsInstance = GoogleAnalytics.getInstance(mContext);
        // Runs before the tracker exists, so the flag is already set when sendEvent first reads
        // it.
        updateOptout();

        // create instance(Tracker)
        tracker = analyticsInstance.getTracker(trackingId, trackingId);
        
        // set sample rate
        tracker.set("&sf", Double.toString(0.1));
	}
	
	/**
	 * Package-private so SettingsObserver can call it. For example, settings enabled, debug.monkey
	 * false and persist.sys.cta.security 0 give opt-out false; the CTA property at 1 alone turns
	 * it to true.
	 */
	final void updateOptout() {
	    boolean analyticsEnable = false;
	    boolean monkeyTest = false;
	    boolean ctaSecure = false;

	    /*Check if analytics is enable by Settings*/
	    try {
	        // If AnalyticsSettings is absent at runtime, the catch leaves analyticsEnable false,
	        // which forces opt-out below.
	        analyticsEnable = AnalyticsSettings.getEnableAsusAnalytics(mContext);
	    } catch (NoClassDefFoundError e) {
	        Log.w("TaskManagerAnalytics", "AnalyticsSettings class is not found.");
	    }

	    /*Check if system under monkey test*/
	    monkeyTest = SystemProperties.getBoolean("debug.monkey", false);

	    /*Check if system under CTA*/
	    ctaSecure = (SystemProperties.getInt("persist.sys.cta.security", 0) == 1);

	    /*
	    * if it is under Monkey test OR open CTA
	    * or Settings disable collect analytics
	    * => set the app optOut
	    */
	    if (!analyticsEnable || monkeyTest || ctaSecure) {
	        analyticsInstance.setAppOptOut(true);
	    } else {
	        analyticsInstance.setAppOptOut(false);
	    }
	}

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static AnalyticsManager getInstance(Context context) {
    	if (instance == null)
    		instance = new AnalyticsManager(context);
    	return instance;
    }
    
    public final void addObserver(SettingsObserver observer) {
        try {
            // The NoClassDefFoundError catch lets the app run without AnalyticsSettings; the
            // observer is then just not registered.
            AnalyticsSettings.registerContentObserver(mContext, observer);
        } catch (NoClassDefFoundError e) {
            Log.w("TaskManagerAnalytics", "AnalyticsSettings class is not found.");
        }
    }

	public final void sendEvent(String category, String action, String label, Long value) {
        // Rebuilds the tracker when the shared GoogleAnalytics instance is null.
        if (analyticsInstance == null)
        initTracker();

        // The flag is read on every call, so an updateOptout change applies to the next event.
        boolean enable = !analyticsInstance.getAppOptOut();
        
        // send log data to GA server
        if (enable) {
            tracker.send(MapBuilder.createEvent(category, action, label, value)
                    .build());
        }
	}

    public final void removeObserver(SettingsObserver observer) {
    	try {
        	AnalyticsSettings.unregisterContentObserver(mContext, observer);
        } catch (NoClassDefFoundError e) {
            Log.w("TaskManagerAnalytics", "AnalyticsSettings class is not found.");
        }
    }
}
