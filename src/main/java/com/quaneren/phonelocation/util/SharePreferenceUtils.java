package com.quaneren.phonelocation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings in one SharedPreferences file; initSharePreference must run first
 * (MyApplication.onCreate).
 */
public class SharePreferenceUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sharedPreferences;

    public static void initSharePreference(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value under its own type (String, Integer, Boolean, Float, Long); other objects
     * are stored as their text, and null removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value with the type of defaultValue, which is returned when the key is absent.
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }
        return sharedPreferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
