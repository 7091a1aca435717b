/*
 * Keeps the user's whitelist of keys in a private SharedPreferences file and mirrors it in memory,
 * next to a fixed default whitelist holding one package name. Membership in the user list is the
 * presence of a key; the stored value is always true and never read. Each add or remove commits
 * and then reloads the whole map from the file.
 */
package com.teltario.taskmanager2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;

public final class UserWhitelist {
    private static UserWhitelist instance;
    private static SharedPreferences prefs;
    private static Context mContext;

    private HashMap whitelistMap = new HashMap();
    private HashSet defaultWhitelist = new HashSet();
    
    /**
     * Replaces the map with the preference file's current contents, so whitelistMap is a new
     * object after every reload and callers of getWhitelistMap should fetch it again after a
     * change.
     */
    private void loadWhitelist() {
        whitelistMap.clear();
        whitelistMap = (HashMap)prefs.getAll();
    }
    
    private UserWhitelist() {
        whitelistMap = new HashMap();
        loadWhitelist();
        defaultWhitelist.add("com.teltario.taskwidget");
    }
    
    /**
     * Opens the preference file before constructing the singleton, because the constructor loads
     * from prefs immediately.
     */
    public static UserWhitelist getInstance(Context context) {
        if (mContext == null || prefs == null) {
            mContext = context;
            prefs = mContext.getSharedPreferences("user_whitelist", Context.MODE_PRIVATE);
        }
        if (instance == null) {
            instance = new UserWhitelist();
        }
        return instance;
    }
    public final HashMap getWhitelistMap() {
        return whitelistMap;
    }
    public final boolean isInUserWhitelist(String key) {
        boolean ret = false;
        if (key == null) {
            return ret;
        }
        ret = whitelistMap.containsKey(key);
        return ret;
    }
        
    public final boolean isInDefaultWhitelist(String key) {
        boolean ret = false;
        if (key == null) {
            return ret;
        }
        ret = defaultWhitelist.contains(key);
        return ret;
    }
    
    public final boolean addToWhitelist(String key) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, true);
        boolean ret = edit.commit();
        loadWhitelist();
        return ret;
    }
    
    public final boolean removeFromWhitelist(String key) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        boolean ret = edit.commit();
        loadWhitelist();
        return ret;
    }
}
