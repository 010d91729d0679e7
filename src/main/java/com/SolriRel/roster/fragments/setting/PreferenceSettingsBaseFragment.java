package com.SolriRel.roster.fragments.setting;

import android.preference.ListPreference;
import android.preference.TwoStatePreference;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceFragment;

/**
 * Base of the settings screens: a bound preference shows its value as its summary (a list its
 * chosen entry; a switch keeps its own on/off summary), and every change, and the value at
 * binding, reach onItemPrefenceChange.
 */
public class PreferenceSettingsBaseFragment extends PreferenceFragment {

	private final android.preference.Preference.OnPreferenceChangeListener mSummaryListener =
			new android.preference.Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(android.preference.Preference preference, Object value) {
					if (preference instanceof ListPreference) {
						ListPreference list = (ListPreference) preference;
						int index = list.findIndexOfValue(value == null ? null : value.toString());
						list.setSummary(index >= 0 ? list.getEntries()[index] : null);
					} else if (!(preference instanceof TwoStatePreference)) {
						preference.setSummary(value == null ? null : value.toString());
					}
					onItemPrefenceChange((Preference) preference, value);
					return true;
				}
			};

	protected void bindPreferenceSummaryToValue(Preference preference) {
		preference.setOnPreferenceChangeListener(mSummaryListener);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
		Object value = prefs.getAll().get(preference.getKey());
		if (value == null && preference instanceof TwoStatePreference) {
			value = ((TwoStatePreference) preference).isChecked();
		} else if (value == null && preference instanceof ListPreference) {
			value = ((ListPreference) preference).getValue();
		}
		mSummaryListener.onPreferenceChange((android.preference.Preference) preference, value == null ? "" : value);
	}

	/** Called with each new value of a bound preference. */
	protected void onItemPrefenceChange(Preference preference, Object value) {
	}
}
