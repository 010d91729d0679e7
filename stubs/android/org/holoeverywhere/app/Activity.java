/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its Activity, here an appcompat
 * activity whose layout inflater service is a HoloEverywhere LayoutInflater.
 */
package org.holoeverywhere.app;

import android.support.v7.app.AppCompatActivity;

import org.holoeverywhere.LayoutInflater;

public class Activity extends AppCompatActivity {
    private LayoutInflater mInflater;

    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        if (LAYOUT_INFLATER_SERVICE.equals(name) && !(service instanceof LayoutInflater)) {
            // one instance, so that the factory appcompat installs on it is used by every inflate
            if (mInflater == null) {
                mInflater = LayoutInflater.wrap((android.view.LayoutInflater) service);
            }
            return mInflater;
        }
        return service;
    }

    public Activity getSupportActivity() {
        return this;
    }

    public android.content.Context getSupportActionBarContext() {
        return getSupportActionBar() != null ? getSupportActionBar().getThemedContext() : this;
    }
}
