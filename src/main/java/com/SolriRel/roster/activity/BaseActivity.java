/*
 * Base for the single-fragment screens: addFragment swaps a fragment into the R.id.container view,
 * and getNetworkService returns the service object held by the application.
 */
package com.SolriRel.roster.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.SolriRel.roster.R;
import com.SolriRel.roster.app.MainApplication;
import com.SolriRel.roster.app.MccNetWorkingService;

import org.holoeverywhere.app.Activity;

public class BaseActivity extends Activity {

	/**
	 * Replaces whatever is in the container; with addToBackStack set, Back brings the replaced
	 * fragment back.
	 */
	public void addFragment(Fragment fragment, boolean addToBackStack, int transition, boolean animation) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.setTransition(transition);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}
	
	public MccNetWorkingService getNetworkService() {
		// Throws ClassCastException unless the application class is MainApplication.
		return ((MainApplication) getApplication()).getMccService();
	}
}
