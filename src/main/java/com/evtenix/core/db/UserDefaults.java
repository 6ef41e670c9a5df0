package com.evtenix.core.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtenix.app.EvteNixApplication;

/**
 * Small string store that survives restarts, kept in the app's SharedPreferences. init() must
 * run before the other methods.
 */
public class UserDefaults {
    private static final String PREFERENCES_NAME = "UserDefaults";
    private static SharedPreferences preferences;

    public static void init() {
        preferences = EvteNixApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key has no value.
     */
    public static String getString(String key) {
        return preferences.getString(key, null);
    }

    public static void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
