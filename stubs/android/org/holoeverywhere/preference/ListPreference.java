/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its ListPreference, the platform's.
 */
package org.holoeverywhere.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference implements Preference {
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
