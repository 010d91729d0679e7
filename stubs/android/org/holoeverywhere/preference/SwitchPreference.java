/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its SwitchPreference, the platform's.
 */
package org.holoeverywhere.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference implements Preference {
    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
