/*
 * Keeps its text on one line and, after each layout, lowers the pixel size one step at a time
 * until the text fits the width inside compound padding or reaches 8 sp.
 */
package com.SolriRel.roster.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text that shrinks its text size until the text fits the view's width.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float size = getTextSize();
		float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE, getResources().getDisplayMetrics());
		// Each pass remeasures with the smaller paint; this method never raises the size, and a
		// width of zero or less skips the loop.
		while (width > 0 && size > min && getPaint().measureText(getText().toString()) > width) {
			size -= 1;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
