/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its ExpandableListView, the
 * platform's, whose child click listener is given this type.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ExpandableListView extends android.widget.ExpandableListView {
    public ExpandableListView(Context context) {
        super(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnChildClickListener {
        boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id);
    }

    public void setOnChildClickListener(final OnChildClickListener listener) {
        super.setOnChildClickListener(listener == null ? null : new android.widget.ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(android.widget.ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                return listener.onChildClick(ExpandableListView.this, v, groupPosition, childPosition, id);
            }
        });
    }
}
