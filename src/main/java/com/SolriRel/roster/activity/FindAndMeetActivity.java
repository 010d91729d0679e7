/*
 * Shows the find-and-meet fragment in the shared single-container layout with an Up arrow in the
 * action bar, and handles Up as a Back press.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.FindAndMeetFragment;

public class FindAndMeetActivity extends BaseActivity {

	private ActionBar mActionBar;
	private Resources mResouces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResouces = getResources();
		
		// Force set portrait mode for mobile
		if (mResouces.getBoolean(R.bool.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Must run before addFragment, because the fragment goes into R.id.container, which comes
		// from this layout.
		setContentView(R.layout.activity_support);

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		// Kept off the back stack and added with no transition animation, so Back has nothing to
		// pop and closes the screen.
		addFragment(new FindAndMeetFragment(), false, FragmentTransaction.TRANSIT_NONE, false);
	}
	
	/**
	 * Up acts as Back and is reported handled; any other item goes on to the fragment.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		// Going through onBackPressed rather than finish makes Up leave the screen the same way
		// the Back key does.
		super.onBackPressed();
		return true;
	}
}
