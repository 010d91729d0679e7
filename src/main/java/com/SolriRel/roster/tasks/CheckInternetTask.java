package com.SolriRel.roster.tasks;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

import com.SolriRel.roster.common.utils.NetworkUtils;

/**
 * Checks off the UI thread whether the internet answers although the device names no network type
 * (NetworkUtils.getNetworkType gives "" e.g. for a mobile type it does not know), by loading the
 * ping page; when it answers, the network text view says so instead of no_network.
 */
public class CheckInternetTask extends AsyncTask<Void, Void, Boolean> {
	private static final String PING_URL = "http://ping.service.example/pingcheck.html";

	private TextView mTvNetwork;

	public CheckInternetTask(Context context, TextView tvNetwork) {
		mTvNetwork = tvNetwork;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return !NetworkUtils.getStringFromUrl(PING_URL).isEmpty();
	}

	@Override
	protected void onPostExecute(Boolean isReachable) {
		if (isReachable) {
			mTvNetwork.setText("Internet");
			mTvNetwork.setTextColor(Color.BLACK);
		}
	}
}
