/*
 * Main screen with action-bar tabs: month (only when portrait_only is false), then week, list,
 * html and download. Each tab's TabListener adds a new fragment into R.id.container when its tab
 * is selected and removes it when the tab is unselected. onCreate builds the tabs, shows a
 * first-launch dialog once, and moves data out of an old database file if one exists. onStart
 * picks a tab from the after-download preference, and saved state restores the selected tab index.
 * Back goes to the download fragment first. A Runnable handed in from outside runs at the next
 * onResume, and isForeground is true only between onResume and onPause.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.common.utils.TransferDataFromOldDB;
import com.SolriRel.roster.fragments.DownloadFragment;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.fragments.ListViewFragment;
import com.SolriRel.roster.fragments.MonthViewFragment;
import com.SolriRel.roster.fragments.WeekViewFragment;
import com.SolriRel.roster.widgets.AlertDialog;

import java.io.File;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Toast;

public class MainActivity extends Activity {

	private Resources mResouces;

	private ActionBar mActionBar;
	private ActionBar.Tab mTabWeek;
	private ActionBar.Tab mTabList;
	private ActionBar.Tab mTabHtml;
	private ActionBar.Tab mTabDownload;
	private ActionBar.Tab mTabMonth;
	
	public String getSelectedMonth() {
		return mSelectedMonth;
	}

	public void setSelectedMonth(String selectedMonth) {
		this.mSelectedMonth = selectedMonth;
	}

	/**
	 * Starts empty and is only read and written through the accessors above.
	 */
	private String mSelectedMonth = "";
	private final static String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	/**
	 * One listener per tab. The tag is the tab's title string and is used for the action bar
	 * title, the fragment tag and the reselect toast.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		public TabListener(Activity activity, String tag, Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;

			// Remove any old fragment left with this tag before the new
			// fragment is added
			mFragment = (Fragment) getSupportFragmentManager().findFragmentByTag(mTag);
			if (mFragment != null) {
				final FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.remove(mFragment);
				ft.commit();
			}
		}

		/**
		 * A new fragment is built on every selection, so nothing held by the previous instance
		 * survives switching tabs.
		 */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Create a new instance of the fragment and add it
			mFragment = Fragment.instantiate(mActivity, mClass.getName());
			mActionBar.setTitle(mTag);
			// Uses add rather than replace, which relies on onTabUnselected of the previous tab
			// removing its fragment in the same transaction.
			ft.add(R.id.container, mFragment, mTag);
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				ft.remove(mFragment);
			}
		}

		/**
		 * Reselecting only shows the tab title; the fragment is not rebuilt.
		 */
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Toast.makeText(MainActivity.this, mTag, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResouces = getResources();
		
		// Force set portrait mode for mobile
		if (mResouces.getBoolean(R.bool.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_main);

		mActionBar = getSupportActionBar();

		// Use tab navigation
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create all tab
		if (!mResouces.getBoolean(R.bool.portrait_only)) {
			mTabMonth = mActionBar
					.newTab()
					.setIcon(R.drawable.ic_tab_month)
					.setTabListener(
							new TabListener<MonthViewFragment>(
									this,
									mResouces
											.getString(R.string.title_fragment_month_view),
									MonthViewFragment.class));
			mActionBar.addTab(mTabMonth);
		}

		mTabWeek = mActionBar
				.newTab()
				.setIcon(R.drawable.ic_tab_week)
				.setTabListener(
						new TabListener<WeekViewFragment>(
								this,
								mResouces.getString(R.string.title_fragment_week_view),
								WeekViewFragment.class));

		mTabList = mActionBar
				.newTab()
				.setIcon(R.drawable.ic_tab_list)
				.setTabListener(
						new TabListener<ListViewFragment>(
								this,
								mResouces.getString(R.string.title_fragment_list_view),
								ListViewFragment.class));
		mTabHtml = mActionBar
				.newTab()
				.setIcon(R.drawable.ic_tab_html)
				.setTabListener(
						new TabListener<HtmlViewFragment>(
								this,
								mResouces.getString(R.string.title_fragment_html_view),
								HtmlViewFragment.class));
		mTabDownload = mActionBar
				.newTab()
				.setIcon(R.drawable.ic_tab_download)
				.setTabListener(
						new TabListener<DownloadFragment>(
								this,
								mResouces.getString(R.string.title_fragment_download),
								DownloadFragment.class));

		// The order added here sets the navigation index saved in onSaveInstanceState.
		mActionBar.addTab(mTabWeek);
		mActionBar.addTab(mTabList);
		mActionBar.addTab(mTabHtml);
		mActionBar.addTab(mTabDownload);

		if (StorageUtils.getBooleanFromSharedPref(this, "pref_first_lauch",
				true)) {
			AlertDialog alert = new AlertDialog(this);
			alert.createDialog(
					getResources().getString(
							R.string.dialog_first_lauch_app_title),
					getResources().getString(
							R.string.dialog_first_lauch_app_content)).show();
			// The flag is cleared right after the dialog is shown, so the dialog appears only on
			// the first launch, whether or not it is read.
			StorageUtils.writeBoolenToSharedPref(this, "pref_first_lauch", false);
		}
		
		// Transfer Old DB
		try {
			// The old file sits in the databases folder beside the app's files directory. It is
			// deleted only after transferData returns; if the transfer throws, the file stays and
			// the move is tried again on the next onCreate.
			File DB = new File(getApplicationContext().getFilesDir().getParent() + "/databases/mccRosterDB.sqlite");

			if (DB.exists()) {
				TransferDataFromOldDB db = new TransferDataFromOldDB(this);
				db.transferData();
				DB.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the screen becomes visible. On recreation, onRestoreInstanceState comes
		// after onStart, so a restored tab index overrides this choice.
		changeTab();
	}

	/**
	 * Matches against the tab title strings; an empty string, the month title or any other text
	 * leaves the selection unchanged.
	 */
	public void selectTab(String selectedTab) {
		if (!TextUtils.isEmpty(selectedTab)) {
			if (selectedTab.equals(mResouces
					.getString(R.string.title_fragment_week_view)))
				mActionBar.selectTab(mTabWeek);
			else if (selectedTab.equals(mResouces
					.getString(R.string.title_fragment_list_view)))
				mActionBar.selectTab(mTabList);
			else if (selectedTab.equals(mResouces
					.getString(R.string.title_fragment_html_view)))
				mActionBar.selectTab(mTabHtml);
			else if (selectedTab.equals(mResouces
					.getString(R.string.title_fragment_download)))
				mActionBar.selectTab(mTabDownload);
		}
	}

	/**
	 * The preference value is compared with entries 1 to 3 of the values array; for example, a
	 * value equal to entry 2 selects the list tab, and entry 0 or no match keeps the current tab.
	 * The array needs at least four entries once the earlier comparisons fail.
	 */
	private void changeTab() {
		// Select the tab configured to be shown after download
		String mAfterDownload = StorageUtils.getStringFromSharedPref(this, "pref_after_download_display", "2");
		String[] mArrAfterDownload = getResources().getStringArray(R.array.pref_after_download_display_values);
		
		if (mAfterDownload.equals(mArrAfterDownload[1])) {
			selectTab(getResources().getString(R.string.title_fragment_week_view));
			
		} else if (mAfterDownload.equals(mArrAfterDownload[2])) {
			selectTab(getResources().getString(R.string.title_fragment_list_view));
			
		} else if (mAfterDownload.equals(mArrAfterDownload[3])) {
			selectTab(getResources().getString(R.string.title_fragment_html_view));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the tab position, not the title, so it depends on the same tab order being
		// rebuilt in onCreate.
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the previously selected navigation item.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			// The key check leaves the selection alone for bundles saved without it.
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}
	
	@Override
	public void onBackPressed() {
		// The download fragment is found by its tab title tag and exists only while its tab is
		// selected, because unselecting removes it.
		DownloadFragment downloadFragment = (DownloadFragment)getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.title_fragment_download));

		// Let DownloadFragment decide if it exists
		if (downloadFragment == null){
			super.onBackPressed();
		} else {
			// Normal Back handling runs only when the fragment's onBackPressed returns true; false
			// keeps the screen.
			if (downloadFragment.onBackPressed())
				super.onBackPressed();
		}
	}
	
	/**
	 * Holds at most one action; setting a new one before the next onResume replaces the old.
	 */
	private Runnable pendingAction;
	private boolean isForeground = false;
	
	public void setPendingAction(Runnable action) {
		this.pendingAction = action;
	}
	
	/**
	 * Runs the action once and clears it; if run throws, the action is not cleared.
	 */
	public void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}
	
	public boolean isForeground() {
		return isForeground;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The action runs before isForeground turns true, so during the run it still reads false.
		runPendingAction();
		isForeground = true;
	}
	
	@Override
	protected void onPause() {
		// Cleared before super.onPause, so the flag is already false during the rest of the pause.
		isForeground = false;
		super.onPause();
	}
}
