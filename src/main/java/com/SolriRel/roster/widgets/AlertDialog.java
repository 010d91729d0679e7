/*
 * Builds, but does not show, message dialogs on the context given at construction. Every public
 * createDialog form turns string resource ids into text and passes to one private method, which
 * sets the title, the message and an OK button. createConfirmDialog is separate: it passes ids
 * straight to the builder and adds yes and no buttons. The caller calls show() on the returned
 * builder, or adds to it first.
 */
package com.SolriRel.roster.widgets;

import android.content.Context;
import android.content.DialogInterface;

import com.SolriRel.roster.R;

/**
 * Makes the app's message dialogs: a builder with a title, a message and an OK button, which the
 * caller may extend and then shows.
 */
public class AlertDialog {

	/**
	 * Used both to resolve string resource ids and as the context of each new builder.
	 */
	private final Context mContext;

	public AlertDialog(Context context) {
		mContext = context;
	}

	public org.holoeverywhere.app.AlertDialog.Builder createDialog(int title, int message) {
		return createDialog(mContext.getString(title), mContext.getString(message));
	}

	public org.holoeverywhere.app.AlertDialog.Builder createDialog(int title, String message) {
		return createDialog(mContext.getString(title), message);
	}

	public org.holoeverywhere.app.AlertDialog.Builder createDialog(String message) {
		// Message-only forms pass a null title through to setTitle.
		return createDialog(null, message);
	}

	public org.holoeverywhere.app.AlertDialog.Builder createDialog(String title, String message) {
		// Without a listener the OK button is set with a null listener.
		return createDialog(title, message, null);
	}

	/** The OK button calls listener. */
	public org.holoeverywhere.app.AlertDialog.Builder createDialog(int title, int message,
			DialogInterface.OnClickListener listener) {
		return createDialog(mContext.getString(title), mContext.getString(message), listener);
	}

	public org.holoeverywhere.app.AlertDialog.Builder createDialog(int title, String message,
			DialogInterface.OnClickListener listener) {
		return createDialog(mContext.getString(title), message, listener);
	}

	public org.holoeverywhere.app.AlertDialog.Builder createDialog(String message,
			DialogInterface.OnClickListener listener) {
		return createDialog(null, message, listener);
	}

	private org.holoeverywhere.app.AlertDialog.Builder createDialog(String title, String message,
			DialogInterface.OnClickListener listener) {
		// A new builder is made on each call, so builders are never shared between dialogs.
		org.holoeverywhere.app.AlertDialog.Builder builder = new org.holoeverywhere.app.AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, listener);
		return builder;
	}

	/** Asks yes or no; yes calls listener. */
	public org.holoeverywhere.app.AlertDialog.Builder createConfirmDialog(int title, int message,
			DialogInterface.OnClickListener listener) {
		org.holoeverywhere.app.AlertDialog.Builder builder = new org.holoeverywhere.app.AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.yes, listener);
		// No gets a null listener, so only yes runs caller code.
		builder.setNegativeButton(R.string.no, null);
		return builder;
	}
}
