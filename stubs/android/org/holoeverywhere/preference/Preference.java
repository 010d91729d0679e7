/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): what the app calls on its
 * preferences. The preference classes here are the platform's (kept in the default shared
 * preferences), each marked with this type.
 */
package org.holoeverywhere.preference;

import android.content.Context;

public interface Preference {
    String getKey();

    Context getContext();

    void setEnabled(boolean enabled);

    void setSummary(CharSequence summary);

    void setOnPreferenceChangeListener(android.preference.Preference.OnPreferenceChangeListener listener);
}
