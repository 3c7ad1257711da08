package io.dorvenor.core.PersistentData;

import android.content.Context;
import android.content.SharedPreferences;

import io.dorvenor.core.CoreConstants;

/**
 * Reads and writes the library's own preferences, named CoreConstants.SHARED_PREF_NAME.
 */
public class SharedPreferencesHelper {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(CoreConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void removeData(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
