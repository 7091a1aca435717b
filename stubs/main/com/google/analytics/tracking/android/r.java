package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3's usage recorder, which the app reaches through its obfuscated
 * names: cN() gives the instance, cP() marks the next calls as the app's own. This stand-in records
 * no usage.
 */
public class r {
    private static final r instance = new r();

    public static r cN() {
        return instance;
    }

    public void cP() {
    }
}
