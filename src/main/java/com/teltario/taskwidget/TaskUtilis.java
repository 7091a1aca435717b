/*
 * Holds two single-method listener interfaces and static helpers: a byte-to-megabyte converter and
 * two writers into the "Preference" shared-preferences file.
 */
package com.teltario.taskwidget;

import android.content.Context;
import android.content.SharedPreferences;

public class TaskUtilis {
    public static interface OnRefreshUiListener {
        public void onRefreshUi(int status);
    }
    public static interface OnUpdateDataListener {
        public void onUpdatedata(int status);
    }

    /**
     * Zero or negative input gives 0.0; otherwise the result is fractional, e.g. 3,145,728 bytes
     * gives 3.0.
     */
    public static double doubleMegaFormmat( long value ){
        if( value>0 ){
            return value / (1024.0 * 1024.0);
        }else{
            return 0.0;
        }
    }
    public static void setPrefSetting(Context context, String key, int value) {	
		SharedPreferences sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously and returns whether it succeeded, and that result is
		// discarded here.
		editor.commit();
	}
	public static void setPrefSetting(Context context, String key, String string) {		
		SharedPreferences sharedPreferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, string);
		editor.commit();
	}

}
