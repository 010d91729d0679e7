/*
 * Draws one label per adapter section in a strip along the right edge and turns touches in that
 * strip into jumps to the section's first position. The fast-scroll flag toggles the strip. draw
 * and onTouchEvent each ask for the sections afresh and split the view's height into the same
 * equal rows, so a label and the touches that select it line up.
 */
package com.SolriRel.roster.widgets.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list with an index bar on its right: the sections of its adapter (a SectionIndexer), one
 * letter each; touching a letter jumps to its section.
 */
public class IndexableListView extends ListView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIndexEnabled;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Only records the flag and redraws; no super call is made here.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIndexEnabled = enabled;
        invalidate();
    }

    /**
     * Null when the strip is off or the adapter is not a SectionIndexer; callers treat null and an
     * empty array alike.
     */
    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        return mIndexEnabled && adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
    }

    private float barWidth() {
        // The text size is 12 sp scaled, so the strip is one and a half times that.
        return mPaint.getTextSize() * 1.5f;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        // Example: height 520 and 26 sections give 20 px rows; each label sits at its row's middle
        // plus a third of the text size, so it looks vertically centred.
        float rowHeight = (float) getHeight() / sections.length;
        float x = getWidth() - barWidth() / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), x, rowHeight * i + rowHeight / 2 + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections != null && sections.length > 0 && event.getX() >= getWidth() - barWidth()) {
            // With 26 sections and height 520, y 255 gives 12; clamping keeps drags above or below
            // the view on the first or last section.
            int section = Math.max(0, Math.min(sections.length - 1, (int) (event.getY() * sections.length / getHeight())));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
            // Strip touches are consumed and never reach the list's scrolling.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
