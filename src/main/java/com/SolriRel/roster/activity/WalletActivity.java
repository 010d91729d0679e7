package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.WalletFragment;

/**
 * The Class WalletActivity.
 */
public class WalletActivity extends BaseActivity {
	
	/** The m resouces. */
	private Resources mResouces;
	
	/** The action bar. */
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mResouces = getResources();
		
        // On devices flagged portrait_only, portrait is locked before the layout is set.
        if (mResouces.getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		setContentView(R.layout.activity_support);
		
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		addFragment(new WalletFragment(), false, 0, false);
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
}
