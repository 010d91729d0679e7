package com.SolriRel.roster.tasks;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Checks off the UI thread whether the internet answers although the device names no network type
 * (NetworkUtils.getNetworkType gives "" e.g. for Ethernet or a mobile type it does not know), by
 * loading the ping page as the download does. The text view then shows the active network's type
 * name, or no_network in red when the page does not answer.
 */
public class CheckInternetTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "CheckInternetTask";
	private static final String PING_URL = "http://ping.service.example/pingcheck.html";
	// shown when the page answers but the device names no active network
	private static final String INTERNET = "Internet";

	private Context mContext;
	private TextView mTvNetwork;

	public CheckInternetTask(Context context, TextView tvNetwork) {
		mContext = context;
		mTvNetwork = tvNetwork;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Connection.Response response = Jsoup.connect(PING_URL)
					.timeout(Constants.TIME_OUT)
					.method(Connection.Method.GET)
					.ignoreContentType(true)
					.execute();
			// A captive portal (hotel, airport Wi-Fi) answers too, from another host
			String host = new URL(PING_URL).getHost();
			return response.statusCode() == 200 && host.equalsIgnoreCase(response.url().getHost());
		} catch (IOException e) {
			Log.d(TAG, "ping failed: " + e.getMessage());
			return false;
		} catch (RuntimeException e) {
			Log.e(TAG, "ping failed", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean isReachable) {
		if (isReachable) {
			mTvNetwork.setText(getNetworkName());
			mTvNetwork.setTextColor(getDefaultTextColor());
		} else {
			mTvNetwork.setText(R.string.no_network);
			mTvNetwork.setTextColor(Color.RED);
		}
	}

	/** e.g. "ETHERNET" or "MOBILE NR": the type, then the subtype when there is one. */
	private String getNetworkName() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || TextUtils.isEmpty(info.getTypeName())) {
			return INTERNET;
		}
		if (TextUtils.isEmpty(info.getSubtypeName())) {
			return info.getTypeName();
		}
		return info.getTypeName() + " " + info.getSubtypeName();
	}

	/** The theme's text colour, which the fragment's red replaced. */
	private int getDefaultTextColor() {
		TypedArray attrs = mContext.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		int color = attrs.getColor(0, Color.BLACK);
		attrs.recycle();
		return color;
	}
}
