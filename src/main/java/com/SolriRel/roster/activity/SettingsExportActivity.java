/*
 * Hosts the export-settings screen. It locks to portrait when the portrait_only resource says so,
 * shows an action bar with Up and the export title, and places a PreferenceExportFragment in the
 * container under a tag. Back presses are routed to that fragment through the same tag.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.setting.PreferenceExportFragment;

public class SettingsExportActivity extends BaseActivity {

    private static final String TAG = "SettingsExportFragment";
    private ActionBar mActionBar;
    private Resources mResouces;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResouces = getResources();
        if (mResouces.getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_support);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.setting_export_title));
        // The tag given here is the one onBackPressed uses to find the fragment again; replace
        // swaps out whatever fragment the container already holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new PreferenceExportFragment(), TAG).commit();
    }

    @Override
    public void onBackPressed() {
        PreferenceExportFragment myFragment = (PreferenceExportFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        // While the fragment is visible, its own onBackClick decides what a back press does.
        if (myFragment.isVisible()) {
            myFragment.onBackClick();
        }
    }
}
