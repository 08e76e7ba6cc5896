package com.evnetro.fragments.settings;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Base of the settings screens: their preferences live in the default shared preferences, where
 * {@link com.evnetro.preferences.Preferences} reads them under the same keys.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {
}
