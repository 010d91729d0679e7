/*
 * Measures display, system-bar and action-bar sizes in pixels. Each getter also stores its result
 * in the matching static field for later readers, so a field stays 0 until its getter has run.
 */
package com.SolriRel.roster.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen and bar sizes in pixels, kept in static fields once measured.
 */
public class ScreenUtils {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int NAVIGATION_BAR_HEIGHT;
	public static int STATUS_BAR_HEIGHT;
	public static int ACTION_BAR_HEIGHT;

	/** Fills SCREEN_WIDTH and SCREEN_HEIGHT. */
	public static void getScreenDimension(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;
	}

	public static int getNavigationBarHeight(Activity activity) {
		NAVIGATION_BAR_HEIGHT = systemDimension(activity, "navigation_bar_height");
		return NAVIGATION_BAR_HEIGHT;
	}

	public static int getStatusBarHeight(Context context) {
		STATUS_BAR_HEIGHT = systemDimension(context, "status_bar_height");
		return STATUS_BAR_HEIGHT;
	}

	public static int getActionBarHeight(Context context) {
		TypedValue value = new TypedValue();
		// If the theme defines no actionBarSize, the field keeps its previous value, which is 0
		// before any successful call.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			ACTION_BAR_HEIGHT = TypedValue.complexToDimensionPixelSize(value.data,
					context.getResources().getDisplayMetrics());
		}
		return ACTION_BAR_HEIGHT;
	}

	public static int dipToPixels(Context context, int dip) {
		// Scales by display density and truncates the result: 16 dp at density 1.5 gives 24
		// pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	private static int systemDimension(Context context, String name) {
		// Reads the platform's own dimension resource by name; getIdentifier gives 0 when that
		// resource is absent, and the size is then 0.
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
