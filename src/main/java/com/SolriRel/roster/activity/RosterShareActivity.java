package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.RosterShareFragment;

@SuppressWarnings("deprecation")
public class RosterShareActivity extends BaseActivity {

	private ActionBar mActionBar;

	private Resources mResouces;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResouces = getResources();
		// The bool resource locks this screen to portrait on the configurations where it is set.
		if (mResouces.getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_support);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// The fragment is added right after the layout that holds its container has been set.
		addFragment(new RosterShareFragment(), false, 0, false);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up acts as Back and is reported as handled; any other item goes on to the fragment.
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		super.onBackPressed();
		return true;
	}

}

/* END CLASS */
