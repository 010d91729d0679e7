/*
 * Feeds a view pager one fragment per cursor row, copying the row's projection columns into that
 * fragment's arguments.
 */
package com.SolriRel.roster.adapters;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per row of the cursor: a fragment of the given class whose arguments hold the row's
 * projection columns, each under its column name as a string.
 */
public class CursorPagerAdapter<F extends Fragment> extends FragmentStatePagerAdapter {

    /**
     * The fragment class is instantiated by reflection, so it needs an accessible no-argument
     * constructor.
     */
    private final Class<F> mFragmentClass;
    private final String[] mProjection;
    /**
     * The cursor is never closed here; the caller owns it and must keep it open while the pager
     * uses the adapter.
     */
    private final Cursor mCursor;

    public CursorPagerAdapter(FragmentManager fm, Class<F> fragmentClass, String[] projection, Cursor cursor) {
        super(fm);
        mFragmentClass = fragmentClass;
        mProjection = projection;
        mCursor = cursor;
    }

    @Override
    public Fragment getItem(int position) {
        // moveToPosition fails for positions outside 0..count-1, and no fragment is returned then.
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return null;
        }
        Bundle args = new Bundle();
        for (String column : mProjection) {
            // Every projection name must be a column of the cursor, and each value is stored as
            // text even when the column is numeric.
            args.putString(column, mCursor.getString(mCursor.getColumnIndex(column)));
        }
        try {
            F fragment = mFragmentClass.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            // Reflection failures, such as an abstract class or no usable constructor, become an
            // unchecked exception.
            throw new IllegalStateException("cannot create " + mFragmentClass, e);
        }
    }

    @Override
    public int getCount() {
        // A null cursor gives an empty pager.
        return mCursor == null ? 0 : mCursor.getCount();
    }
}
