/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its Fragment, a support fragment
 * whose views are made with a HoloEverywhere LayoutInflater and which reaches the HoloEverywhere
 * Activity that holds it.
 */
package org.holoeverywhere.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends android.support.v4.app.Fragment {

    public static Fragment instantiate(Context context, String className) {
        return (Fragment) android.support.v4.app.Fragment.instantiate(context, className);
    }

    public Activity getSupportActivity() {
        return (Activity) getActivity();
    }

    public Context getSupportActionBarContext() {
        return getSupportActivity().getSupportActionBarContext();
    }

    public ActionBar getSupportActionBar() {
        return getSupportActivity().getSupportActionBar();
    }

    public MenuInflater getMenuInflater() {
        return getSupportActivity().getMenuInflater();
    }

    public Object getSystemService(String name) {
        return getSupportActivity().getSystemService(name);
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            onAttach((Activity) activity);
        }
    }

    public void onAttach(Activity activity) {
    }

    @Override
    public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(LayoutInflater.wrap(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
