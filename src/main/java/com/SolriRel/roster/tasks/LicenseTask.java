/*
 * Base class for license checks run as an AsyncTask; subclasses supply the background work. At
 * construction this class loads the saved account email and the device id. It also offers checksum
 * matching and an error path that shows a toast and opens an email to support carrying those two
 * values.
 */
package com.SolriRel.roster.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.util.Utils;

import java.util.Calendar;

public abstract class LicenseTask extends AsyncTask<Void, Void, String> {

	protected Context mContext;
	public String mAndroidId;
	public String mAccountName;
	protected Calendar mCalendar;
	public static final String PARAM_ACCOUNT_NAME = "AN";
	public static final String PARAM_DEVICE_ID = "ID";
	public static final String PARAM_CHECKSUM = "CS";
	public static final String PARAM_DATE_TIME = "DT";

	/**
	 * mCalendar is set only by this constructor; the one-argument form leaves it null.
	 */
	public LicenseTask(Context context, Calendar calendar) {
		this(context);
		mCalendar = calendar;
	}

	public LicenseTask(Context context) {
		mContext = context;
		getEmailAccount();
	}

	public String getmAccountName() {
		return mAccountName;
	}

	public void setmAccountName(String mAccountName) {
		this.mAccountName = mAccountName;
	}

	protected void onError() {
		Toast.makeText(mContext, R.string.mcc_response_error, Toast.LENGTH_SHORT).show();
		sendEmail();
	}

	public void sendEmail() {
		String[] TO = { "support@mail.example" };
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

		String subject = "mccROSTER \u2013 mccCloud ERROR";
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		StringBuilder body = new StringBuilder();
		body.append("AN = " + mAccountName + "\n");
		body.append("ID = " + mAndroidId + "\n");
		body.append("ASP = " + "_IAP");

		emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());

		mContext.startActivity(emailIntent);
	}

	// the checksum in the response is enclosed between the first two underscores
	protected boolean verifyCheckSum(String checkSum, String response) {
		boolean isVerified = false;

		// For "OK_ab12_x", start is 2, end is 7 and CS is "ab12". With fewer than two underscores,
		// an index is -1 and substring throws.
		int start = response.indexOf("_");
		int end = response.indexOf("_", start + 1);
		String CS = response.substring(start + 1, end);
		if (checkSum.equals(CS)) {
			isVerified = true;
		}
		return isVerified;
	}

	/**
	 * Called from the constructor, so both fields are ready before execute. The email defaults to
	 * an empty string when none is saved.
	 */
	protected void getEmailAccount() {
		mAccountName = StorageUtils.getStringFromSharedPref(mContext,
				"AccountEmail", "");
		mAndroidId = Utils.getDeviceid(mContext);
	}
}
