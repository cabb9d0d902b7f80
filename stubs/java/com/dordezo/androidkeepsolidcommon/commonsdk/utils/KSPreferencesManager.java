// Stand-in for the sign-in SDK's preference store: Android SharedPreferences of the Context given
// to KSFacade.prepare.
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade;

public class KSPreferencesManager {

    private static final String FILE_NAME = "ks_sdk_preferences";
    private static final KSPreferencesManager INSTANCE = new KSPreferencesManager();

    public static KSPreferencesManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = KSFacade.getInstance().getContext();
        if (context == null) {
            throw new IllegalStateException("KSFacade.prepare(...) has not been called");
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** A null value removes the key. */
    public void savePreference(String key, String value) {
        if (value == null) {
            clearPreference(key);
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public String getPreference(String key) {
        return prefs().getString(key, null);
    }

    public String getPreference(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void saveIntPreference(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public int getIntPreference(String key) {
        return getIntPreference(key, 0);
    }

    public int getIntPreference(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void saveBooleanPreference(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanPreference(String key) {
        return getBooleanPreference(key, false);
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void clearPreference(String key) {
        prefs().edit().remove(key).apply();
    }
}
