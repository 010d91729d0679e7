/*
 * Builds a roster PDF for one month in the background, then either previews it or emails it,
 * depending on the action string. A toast announces the creation first. PrintEmail does the file
 * work, and doInBackground returns true whenever it completes.
 */
package com.SolriRel.roster.tasks;

import android.os.AsyncTask;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;

import java.util.Locale;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Toast;

public class PrintEmailTask extends AsyncTask<Void, Void, Boolean> {
	private Activity mActivity;
	private int mCurrMonth;
	private int mYear;
	PrintEmail mPrintEmail;
	//create or email PDF
	private String mTypeAction;
	private String mTypeLayout;

	public PrintEmailTask(Activity activity, String typeLayout, String typeAction, int currMonth, int year) {
		mActivity = activity;
		mTypeAction = typeAction;
		mTypeLayout = typeLayout;
		mCurrMonth = currMonth;
		mYear = year;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Toast.makeText(mActivity, mActivity.getString(R.string.create_pdf),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Created on the worker thread and read in onPostExecute, which AsyncTask runs only after
		// doInBackground returns.
		mPrintEmail = new PrintEmail(mActivity);
		mPrintEmail.createFile(mTypeLayout, mCurrMonth, mYear);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Any action other than PRINT_CREATE_PREVIEW sends the email. The name joins the year and
		// a two-digit month, so month 3 of year Y gives Y followed by "03".
		if (mTypeAction.equals(Constants.PRINT_CREATE_PREVIEW)) {
			mPrintEmail.previewPdf();
		} else {
			mPrintEmail.emailRoster(mYear + String.format(Locale.US, "%02d", mCurrMonth));
		}
	}
}
