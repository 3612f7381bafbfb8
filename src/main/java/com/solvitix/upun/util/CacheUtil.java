/*
 * Thin static wrapper around one private SharedPreferences file named upun_cache, looked up
 * through the given Context on every call.
 */
package com.solvitix.upun.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存，基于 SharedPreferences
 */
public class CacheUtil {
    private static final String NAME = "upun_cache";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key returns the default given here, so an absent key looks the same as a
        // stored equal value; getInteger and getBoolean behave the same with 0 and false.
        return sp(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static Integer getInteger(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void setInteger(Context context, String key, Integer value) {
        // The Integer is unboxed here, so passing null throws NullPointerException.
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void clearSp(Context context) {
        // Removes every key in this file, not only keys set through this class.
        sp(context).edit().clear().apply();
    }
}
