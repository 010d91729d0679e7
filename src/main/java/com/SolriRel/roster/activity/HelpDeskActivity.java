package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HelpdeskFragment;
import com.SolriRel.roster.fragments.UserGuideFragment;

public class HelpDeskActivity extends BaseActivity implements UserGuideFragment.OnDownloadPdfListener {
	
	private ActionBar mActionBar;
	private Resources mResouces;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResouces = getResources();
		
		// Force set portrait mode for mobile
		if (mResouces.getBoolean(R.bool.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The layout must come before addFragment, which targets R.id.container.
		setContentView(R.layout.activity_support);
		
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// Create the helpdesk fragment
		addFragment(new HelpdeskFragment(), false, FragmentTransaction.TRANSIT_NONE, false);
	}
	
	/**
	 * Up triggers Back. The superclass then decides the return value, so other items reach the
	 * fragment.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called by UserGuideFragment once the PDF download finishes. Storing the version there
	 * records which guide is now on the device.
	 */
	@Override
	public void onDownloadFinish(int mNewVersion) {
		// Save success version to shared preferences
		StorageUtils.writeIntToSharedPref(this, "pref_user_guide_version", mNewVersion);
	}
}
