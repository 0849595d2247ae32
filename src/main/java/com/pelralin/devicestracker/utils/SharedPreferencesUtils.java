/*
 * Static wrappers over Android SharedPreferences, each call opening the named file in private
 * mode, so a key is written and read back by passing the same file name and key.
 */
package com.pelralin.devicestracker.utils;

import android.content.Context;

/**
 * Reads and writes single values in a named preferences file. A missing String reads as "", a
 * missing int as 0.
 */
public class SharedPreferencesUtils {

    public static String getSharedPreferencesDataString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSharedPreferencesDataString(Context context, String fileName, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int getSharedPreferencesDataInt(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setSharedPreferencesDataInt(Context context, String fileName, String key, int value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
