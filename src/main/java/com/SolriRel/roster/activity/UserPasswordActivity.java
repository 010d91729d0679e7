/*
 * Hosts UserPasswordFragment in the shared activity_support layout, with the portrait lock and an
 * Up arrow.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.UserPasswordFragment;

/**
 * The Class UserPasswordActivity.
 */
public class UserPasswordActivity extends BaseActivity {
	
	/** The m resouces. */
	private Resources mResouces;
	
	/** The action bar. */
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mResouces = getResources();
		
        if (mResouces.getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		setContentView(R.layout.activity_support);
		
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		// The fragment is added after setContentView, so the layout it goes into has already been
		// inflated.
		addFragment(new UserPasswordFragment(), false, 0, false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, not only Up, is treated as Back and reported as handled, so no item is
		// passed on from here.
		super.onBackPressed();
		return true;
	}
}
