package com.SolriRel.roster.widgets;

import android.app.Activity;
import android.widget.Toast;

import com.SolriRel.roster.R;

/**
 * The "loading" notice shown while a page or a list is being prepared, until cancelled.
 */
public class AlertToast {

	private final Toast mToast;

	/** A long notice. */
	public AlertToast(Activity activity) {
		this(activity, true);
	}

	public AlertToast(Activity activity, boolean isLong) {
		mToast = Toast.makeText(activity, R.string.loading, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public void showToast() {
		mToast.show();
	}

	public void cancelToast() {
		mToast.cancel();
	}
}
