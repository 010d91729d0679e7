/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its EditTextPreference, the
 * platform's.
 */
package org.holoeverywhere.preference;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextPreference extends android.preference.EditTextPreference implements Preference {
    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
