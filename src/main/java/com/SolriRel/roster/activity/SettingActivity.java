/*
 * Hosts the settings screen: it may lock the screen to portrait, shows a SettingsFragment, and, as
 * the user guide fragment's download listener, saves the guide version that fragment reports once
 * a download finishes.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.UserGuideFragment;
import com.SolriRel.roster.fragments.SettingsFragment;

public class SettingActivity extends BaseActivity implements
        UserGuideFragment.OnDownloadPdfListener {

    private Resources mResouces;

    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResouces = getResources();
        // Portrait is forced only when the portrait_only boolean resource is true; otherwise the
        // orientation is left unchanged.
        if (mResouces.getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_support);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        addFragment(new SettingsFragment(), false, 0, false);
    }

    @Override
    public void onDownloadFinish(int mNewVersion) {
        // Stores the version passed back by the fragment under the pref_user_guide_version key.
        StorageUtils.writeIntToSharedPref(this,
                "pref_user_guide_version", mNewVersion);
    }
}
