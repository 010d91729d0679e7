/*
 * Shows the about screen. onCreate locks the screen to portrait when the portrait_only resource is
 * set, turns on Up in the action bar and adds an AboutFragment through addFragment. As the user
 * guide fragment's listener, it saves the version number passed to onDownloadFinish as an int in
 * shared preferences under "pref_user_guide_version".
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.AboutFragment;
import com.SolriRel.roster.fragments.UserGuideFragment;

public class AboutActivity extends BaseActivity implements UserGuideFragment.OnDownloadPdfListener{
	
	private ActionBar mActionBar;
	private Resources mResouces;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mResouces = getResources();
		if (mResouces.getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_support);
		// getSupportActionBar is used without a check, so the activity's theme must supply an
		// action bar or the next line throws NullPointerException.
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		addFragment(new AboutFragment(), false, 0, false);
	}
	
	/**
	 * Up acts as Back and is reported handled; any other item goes on to the fragment.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		super.onBackPressed();
		return true;
	}

	@Override
	public void onDownloadFinish(int mNewVersion) {
		StorageUtils.writeIntToSharedPref(this, "pref_user_guide_version", mNewVersion);
	}
}
