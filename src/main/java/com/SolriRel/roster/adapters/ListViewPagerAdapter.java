/*
 * Feeds a view pager one ListViewContentFragment per month string, and each fragment receives its
 * string as an argument. The same string is used as the page title. swapMonth replaces the list
 * and refreshes, and because getItemPosition answers POSITION_NONE, every refresh rebuilds all
 * pages. instantiateItem and destroyItem keep registeredFragments in step with the pages that
 * currently exist, so getRegisteredFragment returns null for a position whose page has not been
 * created or has been destroyed.
 */
package com.SolriRel.roster.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.SolriRel.roster.fragments.ListViewContentFragment;

import java.util.ArrayList;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.util.SparseArray;

public class ListViewPagerAdapter extends FragmentStatePagerAdapter {

    //Store references to the Fragments that are displayed
    SparseArray<ListViewContentFragment> registeredFragments = new SparseArray<ListViewContentFragment>();

    private ArrayList<String> nMonths;


    public ArrayList<String> getMonths() {

        return nMonths;
    }

    public ListViewPagerAdapter(Context context, FragmentManager fm, ArrayList<String> months) {

        super(fm);

        nMonths = months;
    }

    public void swapMonth(ArrayList<String> months) {

        // This is an identity check. Mutating the same list in place and passing it again does not
        // refresh; notifyDataSetChanged, also reached through setCount, is then needed.
        if (nMonths != months) {

            nMonths = months;
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int i) {

        // Create a Bundle for creating the Fragment
        Bundle args = new Bundle();

        args.putString("roster.listviewcontentfragment.key.MONTH", nMonths.get(i));
        // creates a new ListViewContentFragment for this page having applied the arguments
        return ListViewContentFragment.newInstance(args);
    }

    @Override
    public int getCount() {

        return nMonths.size();
    }

    @Override
    public String getPageTitle(int position) {

        // Positions past the end give an empty title instead of throwing; negative positions still
        // throw.
        return position < getCount() ? nMonths.get(position) : "";
    }

    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

    public void setCount(int count) {

        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ListViewContentFragment fragment = (ListViewContentFragment) super.instantiateItem(container, position);

        // Keyed by position, replacing any earlier entry for it.
        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        registeredFragments.remove(position);

        super.destroyItem(container, position, object);
    }

    public ListViewContentFragment getRegisteredFragment(int position) {

        return registeredFragments.get(position);
    }
}
