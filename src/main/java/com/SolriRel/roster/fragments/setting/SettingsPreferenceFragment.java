/*
 * Fills the settings screen from the pref_settings XML resource.
 */
package com.SolriRel.roster.fragments.setting;

import android.os.Bundle;

import com.SolriRel.roster.R;

/**
 * The preferences of the settings screen (R.xml.pref_settings).
 */
public class SettingsPreferenceFragment extends PreferenceSettingsBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which sets up the preference manager that inflating needs.
		addPreferencesFromResource(R.xml.pref_settings);
	}
}
