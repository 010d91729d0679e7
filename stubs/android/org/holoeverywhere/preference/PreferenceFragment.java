/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its PreferenceFragment, a support
 * fragment that inflates platform preferences from XML and shows them in a ListView
 * (android.R.id.list), as the platform's PreferenceFragment does.
 */
package org.holoeverywhere.preference;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

public class PreferenceFragment extends Fragment {
    private android.preference.PreferenceManager mPreferenceManager;
    private PreferenceScreen mScreen;

    public void addPreferencesFromResource(int preferencesResId) {
        if (mPreferenceManager == null) {
            mPreferenceManager = new android.preference.PreferenceManager(getActivity(), 100);
        }
        mScreen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId, mScreen);
    }

    public Preference findPreference(CharSequence key) {
        return mScreen == null ? null : (Preference) mScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mScreen != null) {
            mScreen.bind((ListView) view.findViewById(android.R.id.list));
        }
    }
}
