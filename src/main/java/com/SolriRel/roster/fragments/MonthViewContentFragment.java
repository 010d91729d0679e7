package com.SolriRel.roster.fragments;

import android.annotation.SuppressLint;

import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.adapters.MonthViewCellAdapter;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.holoeverywhere.app.Fragment;

/**
 * Caldroid month grid whose cells are produced by MonthViewCellAdapter.
 */
public class MonthViewContentFragment extends CaldroidFragment {

    private MainActivity mActivity;
    private Fragment mFragment;
    private MonthViewCellAdapter adapter;

    public MonthViewContentFragment() {

    }

    /**
     * Keeps the activity and host fragment. When the framework recreates this fragment through the
     * empty constructor, both are null, and the host is the parent fragment.
     */
    @SuppressLint("ValidFragment")
    public MonthViewContentFragment(final MainActivity activity, final Fragment fragment) {

        mActivity = activity;
        mFragment = fragment;

    }

    public void prepareData() {
    }

    /**
     * Builds one cell adapter per displayed month, passing the host fragment to it.
     */
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new MonthViewCellAdapter(getActivity(), month, year, getCaldroidData(),
                extraData, mFragment != null ? mFragment : (Fragment) getParentFragment());
    }

}
