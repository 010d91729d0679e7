/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its ArrayAdapter, the platform's.
 */
package org.holoeverywhere.widget;

import android.content.Context;

import java.util.List;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
    public ArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
