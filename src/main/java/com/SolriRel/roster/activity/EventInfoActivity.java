/*
 * Pages through the stored duties one EventInfoFragment per page, opening on the event whose id
 * arrives in the launching intent. onCreate looks up that event, builds a pager adapter over a
 * cursor of all rows whose dutyType is not 7, then moves the pager to the row whose first column
 * matches the id. When the screen ends, finish runs the same query again and compares its row
 * count with the pager's page count to tell the caller whether to reload. That flag and the final
 * selected id go back as the result. onDestroy closes the cursor and the data access object.
 */
package com.SolriRel.roster.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.SolriRel.roster.R;
import com.SolriRel.roster.adapters.CursorPagerAdapter;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.CompanyDataAccess;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.fragments.EventInfoFragment;
import com.SolriRel.roster.models.Event;
import com.SolriRel.roster.models.Position;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.IOException;
import java.util.ArrayList;

import org.holoeverywhere.app.Activity;

public class EventInfoActivity extends Activity {

	private String mSelectedEventId;
	private String mCompany;
	private String mSaveRosterIn;
	private boolean mNeedToUpdate;
	/**
	 * Result-intent key for the reload flag set in finish.
	 */
	public static final String KEY_NEED_TO_UPDATE = "roster.eventinfoactivity.key.NEED_TO_UPDATE";
	/**
	 * Key used both to read the starting event id from the launching intent and to send the final
	 * id back in the result.
	 */
	public static final String KEY_EVENT_ID = "roster.eventinfoactivity.key.EVENT_ID";
	
	private CursorPagerAdapter<EventInfoFragment> mAdapter;
	private ViewPager mPager;
	private UnderlinePageIndicator mIndicator;

	/**
	 * Opened in onCreate and closed in onDestroy; finish also queries it, so it must still be open
	 * then.
	 */
	private EventsDataAccess mEventDataAccess;
	/**
	 * Same cursor the adapter pages over, held here so onDestroy can close it.
	 */
	private Cursor mCursor;
	
	private ArrayList<Integer> mDeletedEventIds = new ArrayList<Integer>();
	private ArrayList<Position> mDeletedPositions = new ArrayList<Position>();

	/**
	 * @param selectedEventId the selected event id to set
	 */
	public void setSelectedEventId(String selectedEventId) {
		this.mSelectedEventId = selectedEventId;
	}

	/**
	 * @return the mCompany
	 */
	public String getCompany() {
		return mCompany;
	}

	/**
	 * @return the mNeedToUpdate
	 */
	public boolean isNeedToUpdate() {
		return mNeedToUpdate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_event_info);
		
		// Force set portrait mode for mobile
		if (getResources().getBoolean(R.bool.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Bundle extras = getIntent().getExtras();
		if (extras != null) 
			mSelectedEventId = getIntent().getStringExtra(KEY_EVENT_ID);
		
		String[] saveRosterInArr = getResources().getStringArray(R.array.pref_display_hours_in_titles);
		
		// The preference is stored as a string; a value that is not an integer makes
		// Integer.valueOf throw, and the default "0" picks the first title.
		int saveRosterIn = Integer.valueOf(StorageUtils.getStringFromSharedPref(this, "pref_display_hours_in", "0"));
		// An index at or past the end of the titles array leaves mSaveRosterIn null.
		if (saveRosterInArr.length > saveRosterIn) {
			mSaveRosterIn = saveRosterInArr[saveRosterIn];
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		mPager = (ViewPager)findViewById(R.id.pager);
		mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
		
		mEventDataAccess = new EventsDataAccess(this);
		
		Event event = mEventDataAccess.getEventById(mSelectedEventId);
		
		// For duty type 7, select the event covering the same time span instead
		if (event.getDutyType() == DutyType.FDP) {
			event = mEventDataAccess.getAllEventOfDp(event.getStartUTC(), event.getEndUTC());
			if (event.getId() != null) 
				mSelectedEventId = event.getId();
		}

		Cursor cursor = mEventDataAccess.getCursorDuties("dutyType != 7");
		mCursor = cursor;
		// The adapter pages straight over this cursor, so the page count equals the cursor's row
		// count.
		mAdapter = new CursorPagerAdapter<EventInfoFragment>(getSupportFragmentManager(), EventInfoFragment.class, EventsDataAccess.PROJECTION, cursor);
		
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		mIndicator.setFades(false);
		
		// An empty id skips the search and the pager stays on page 0, as it also does when no row
		// matches.
		if(!mSelectedEventId.equals("")) {
			// Walks the cursor, comparing column 0 with the selected id; for rows with ids "12",
			// "15" and "18" and a selected id of "15", the match is at position 1, so page 1 is
			// shown.
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				if (mSelectedEventId.equals(cursor.getString(0))) {
					mPager.setCurrentItem(cursor.getPosition());
					break;
				}
			}
		}
		
		CompanyDataAccess companyDataAccess = new CompanyDataAccess(this);
		try {
			// The company id comes from the "pref_company" preference; on IOException the trace is
			// printed and mCompany stays null.
			mCompany = companyDataAccess.getCompanyByID(StorageUtils.getStringFromSharedPref(this, "pref_company")).getCompanyName();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks cover the case where onCreate stopped before these fields were set.
		if (mCursor != null) {
			mCursor.close();
		}
		if (mEventDataAccess != null) {
			mEventDataAccess.close();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up calls finish directly, so it goes through the overridden finish and the result
			// intent is filled in.
			finish();
			break;
		default:
			success = super.onOptionsItemSelected(item);
			break;
		}

		return success;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.info, menu);
		return true;
	}
	
	@Override
	public void finish() {
		// Duties stored or removed meanwhile (a download finishing) make the caller reload
		Cursor duties = mEventDataAccess.getCursorDuties("dutyType != 7");
		// Only the counts are compared. Example: the pager was built with 20 pages and the query
		// now returns 22 rows, so the flag is true; equal counts give false even if the rows
		// themselves changed.
		mNeedToUpdate = duties.getCount() != mAdapter.getCount();
		duties.close();
		Intent returnIntent = new Intent();
		returnIntent.putExtra(KEY_NEED_TO_UPDATE, isNeedToUpdate());
		returnIntent.putExtra(KEY_EVENT_ID, mSelectedEventId);
		// RESULT_OK is set on every exit, including Back, because Back also ends by calling
		// finish.
		setResult(RESULT_OK, returnIntent);
		super.finish();
	}
}
