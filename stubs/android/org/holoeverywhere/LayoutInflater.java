/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): the LayoutInflater type that the
 * app's views and fragments are given, a copy of the platform inflater (its factories included)
 * that finds the platform widgets by their short tag names as the phone inflater does.
 */
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LayoutInflater extends android.view.LayoutInflater {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    protected LayoutInflater(android.view.LayoutInflater original, Context context) {
        super(original, context);
    }

    public static LayoutInflater from(Context context) {
        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(context);
        return inflater instanceof LayoutInflater ? (LayoutInflater) inflater : new LayoutInflater(inflater, context);
    }

    /** The given inflater itself when it is one, else a copy of it. */
    public static LayoutInflater wrap(android.view.LayoutInflater inflater) {
        return inflater instanceof LayoutInflater ? (LayoutInflater) inflater
                : new LayoutInflater(inflater, inflater.getContext());
    }

    public View inflate(int resource) {
        return inflate(resource, null);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context context) {
        return new LayoutInflater(this, context);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }
}
