/*
 * Wraps the private "settings" preferences file with typed string and boolean reads and writes,
 * keyed by names the caller chooses.
 */
package com.quasarix.realtimetranslation.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings: login session, user profile, privacy consent. */
public class SharedPreferencesSettings {

    public static final String NAME = "settings";

    private final SharedPreferences preferences;

    public SharedPreferencesSettings(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getPreferenceValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setPreferenceValue(String key, String value) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Reading a key that was stored as a string through this boolean overload throws
     * ClassCastException.
     */
    public boolean getPreferenceValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setPreferenceValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
