/*
 * Typed static accessors over the default SharedPreferences, addressed by the Key enum whose
 * lower-case names are the stored keys. Every write goes through edit().apply(), which updates
 * memory at once and writes to disk asynchronously. All calls use the Context that init stored,
 * which is null until init runs.
 */
package com.evnetro.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app's values, kept in the default SharedPreferences, where the preference screens write too.
 * {@link #init(Context)} must run first; the Application does it.
 */
public class Preferences {

    /**
     * What getLong returns when the key is absent.
     */
    public static final long DEFAULT_LONG = -1L;

    /**
     * Holds the application context rather than an Activity, so this static field keeps no screen
     * alive.
     */
    private static Context context;

    public enum Key {
        AGE,
        APP_TO_INSTALL_PACKAGE,
        APP_TO_INSTALL_RATE,
        AUTH_KEY,
        AUTH_REQUEST_ID,
        ECONOMY_MODE,
        EMERGENCY_PACK_PENDING,
        FIRST_TIME,
        GENDER,
        INVERTED_CALLBACK,
        LAST_CREDITS_UPDATE,
        LAST_NUMBER_DIALED,
        NAME,
        NO_ROAMING_ENABLED,
        NO_ROAMING_NUMBER,
        NO_ROAMING_NUMBERS,
        PHONE_COUNTRY_CODE,
        PHONE_NUMBER,
        RAPIDPRO_CONTACT_UUID,
        RECOMMENDED_OPERATOR,
        SUBSCRIPTION_PENDING,
        WAITING_ADS_CONFIRMATION;

        /**
         * The stored key, also used by the preference XMLs: NO_ROAMING_ENABLED is "no_roaming_enabled".
         */
        @Override
        public String toString() {
            // Locale.US keeps the lower-casing the same whatever the device language is. Renaming
            // a constant changes its stored key and leaves the old value unread.
            return name().toLowerCase(Locale.US);
        }
    }

    private Preferences() {
    }

    public static void init(Context context) {
        Preferences.context = context.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Key key) {
        return getString(key, null);
    }

    public static String getString(Key key, String defaultValue) {
        return getPreferences().getString(key.toString(), defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Key key, String value) {
        // Null is turned into removal, so getString then returns its default and containsString
        // returns false.
        if (value == null) {
            getPreferences().edit().remove(key.toString()).apply();
        } else {
            getPreferences().edit().putString(key.toString(), value).apply();
        }
    }

    /**
     * Checks whether the key is present under any type, not only strings.
     */
    public static boolean containsString(Key key) {
        return getPreferences().contains(key.toString());
    }

    public static boolean getBoolean(Key key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(Key key, boolean defaultValue) {
        return getPreferences().getBoolean(key.toString(), defaultValue);
    }

    public static void putBoolean(Key key, boolean value) {
        getPreferences().edit().putBoolean(key.toString(), value).apply();
    }

    public static void putInt(Key key, int value) {
        getPreferences().edit().putInt(key.toString(), value).apply();
    }

    /**
     * There is no default overload. An absent key gives DEFAULT_LONG (-1), so a stored -1 cannot
     * be told apart from absence.
     */
    public static long getLong(Key key) {
        return getPreferences().getLong(key.toString(), DEFAULT_LONG);
    }

    public static void putLong(Key key, long value) {
        getPreferences().edit().putLong(key.toString(), value).apply();
    }

    /**
     * A copy of the stored set (empty when absent): callers change it and put it back.
     */
    public static Set<String> getStringSet(Key key) {
        // The copy is needed because SharedPreferences does not allow changing the set it returns.
        return new HashSet<>(getPreferences().getStringSet(key.toString(), Collections.<String>emptySet()));
    }

    public static void putStringSet(Key key, Set<String> values) {
        // Stores a copy, so later changes the caller makes to values do not alter what was saved.
        getPreferences().edit().putStringSet(key.toString(), new HashSet<>(values)).apply();
    }

    public static void clear() {
        // Removes every key, including the phone number and auth key, so
        // UserManager.isAuthenticated becomes false.
        getPreferences().edit().clear().apply();
    }
}
