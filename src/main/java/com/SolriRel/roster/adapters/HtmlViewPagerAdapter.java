/*
 * Supplies a view pager with one HtmlViewContentFragment per file in the given list, passing only
 * each file's name to the fragment as an argument. Page titles come from the same names. The
 * fragment the pager marks as current is kept in the public frag field. Because getItemPosition
 * answers POSITION_NONE, each notifyDataSetChanged drops and rebuilds every page from the list as
 * it then stands.
 */
package com.SolriRel.roster.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.SolriRel.roster.fragments.HtmlViewContentFragment;

import java.io.File;
import java.util.ArrayList;

public class HtmlViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<File> mHtmls;
    private static final String TAG = HtmlViewPagerAdapter.class.getSimpleName();
    /**
     * Null until the pager first calls setPrimaryItem; afterwards it is the page the pager last
     * marked as current.
     */
    public HtmlViewContentFragment frag;


    public ArrayList<File> getHtmls() {

        return mHtmls;
    }

    public HtmlViewPagerAdapter(Context context, FragmentManager fm, ArrayList<File> htmls) {

        super(fm);

        mHtmls = htmls;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // The cast holds because getItem only creates HtmlViewContentFragment pages.
        frag = (HtmlViewContentFragment) object;
        super.setPrimaryItem(container, position, object);
    }
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int i) {

        // Create a Bundle for creating the Fragment
        Bundle args = new Bundle();
        // Pass the name of the html file for this page
        args.putString("roster.listviewcontentfragment.key.HTML", mHtmls.get(i).getName());
        // creates a new HtmlViewContentFragment for this page having applied the arguments
        return HtmlViewContentFragment.newInstance(args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The pager also instantiates neighbouring off-screen pages, so this tag holds the
        // position created last, which need not be the visible one.
        container.setTag(position);
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {

        return mHtmls.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // An empty list gives a null title; a position past the end of a non-empty list still
        // throws.
        return mHtmls.size() > 0 ? mHtmls.get(position).getName() : null;
    }

    @Override
    public int getItemPosition(Object object) {

        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
