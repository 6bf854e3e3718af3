/*
 * Reads and writes ints, strings and booleans in one private preferences file; each write commits
 * synchronously.
 */
package com.cytalin.pailifan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    /**
     * commit writes to disk on the calling thread; its success flag is ignored.
     */
    public static void putInt(Context mContext, String key, int value) {
        SharedPreferences preferences = mContext.getSharedPreferences("rongdao_market", Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).commit();
    }

    public static void putString(Context mContext, String key, String value) {
        SharedPreferences preferences = mContext.getSharedPreferences("rongdao_market", Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    public static void putBoolean(Context mContext, String key, boolean value) {
        SharedPreferences preferences = mContext.getSharedPreferences("rongdao_market", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * A missing key returns -1, so a stored -1 cannot be told apart from no value.
     */
    public static int getIntValue(Context mContext, String key) {
        SharedPreferences preferences = mContext.getSharedPreferences("rongdao_market", Context.MODE_PRIVATE);
        return preferences.getInt(key, -1);
    }

    /**
     * A missing key returns an empty string, not null.
     */
    public static String getStringValue(Context mContext, String key) {
        SharedPreferences preferences = mContext.getSharedPreferences("rongdao_market", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * A missing key returns false.
     */
    public static boolean getBooleanValue(Context mContext, String key) {
        SharedPreferences preferences = mContext.getSharedPreferences("rongdao_market", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }
}
