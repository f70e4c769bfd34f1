/*
 * Holds one lazily made wrapper around SharedPreferences named after the package, storing longs
 * and booleans. initConfig must run first, because put and get otherwise meet a null prefs.
 */
package com.prisanex.catwallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsFactory {
    private static SharedPrefsFactory instance;
    private SharedPreferences prefs;

    public static SharedPrefsFactory getInstance() {
        if (instance == null) {
            instance = new SharedPrefsFactory();
        }
        return instance;
    }

    public void initConfig(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Any value that is not a Long is cast to Boolean, so a value of another type throws
        // ClassCastException.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putBoolean(key, (Boolean) value);
        }
        editor.apply();
    }

    /**
     * The stored value, or 0 or false when none is stored.
     */
    public <T> T get(String key, Class<T> type) {
        // Long.class reads a long and any other type reads a boolean, so asking for Integer, for
        // example, fails in the cast.
        return type.cast(type == Long.class ? (Object) prefs.getLong(key, 0) : prefs.getBoolean(key, false));
    }
}
