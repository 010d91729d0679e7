/*
 * Hosts a web page about one airfield, while each subclass supplies the intent key, layout, title
 * and address through the four abstract methods. onCreate reads the code from the intent and looks
 * the airfield up by ICAO or IATA code in the airfield database. It then loads the subclass's
 * address into the layout's WebView, and a progress bar follows the load. Without a network it
 * only shows a dialog and leaves the WebView as the layout set it.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.db.AirfieldDataAccess;
import com.SolriRel.roster.models.Airfield;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.AlertToast;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ProgressBar;

/**
 * Shows a web page about the airfield given in the intent (under the subclass's key), in the
 * WebView of the subclass's layout, as AirfieldSkyVectorActivity does for SkyVector.
 */
public abstract class AirfieldWebActivity extends Activity {

	/**
	 * Assigned in onCreate before the chrome client is attached, because that client's progress
	 * callback reads it.
	 */
	private ProgressBar mProgressBar;

	/** The intent extra that holds the airfield's ICAO or IATA code. */
	protected abstract String getAirfieldCodeKey();

	/**
	 * The layout must hold the views pb_loading and wv_content, since onCreate looks both up by
	 * these ids.
	 */
	protected abstract int getLayout();

	protected abstract int getTitleResource();

	/** The page's address for this airfield. */
	protected abstract String getUrl(Airfield airfield);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		AlertToast toastLoading = new AlertToast(this);
		toastLoading.showToast();

		mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
		WebView webView = (WebView) findViewById(R.id.wv_content);

		String airfieldCode = getIntent().getStringExtra(getAirfieldCodeKey());
		// The network check comes first, so with no connection even a valid code loads nothing;
		// with a network but a null code the page stays blank and no dialog appears.
		if (!NetworkUtils.isHavingNetwork(this)) {
			mProgressBar.setVisibility(View.INVISIBLE);
			new AlertDialog(this).createDialog(getTitleResource(), R.string.dialog_no_internet_content).show();
		} else if (airfieldCode != null) {
			actionbar.setTitle(getString(getTitleResource()) + " " + airfieldCode);
			AirfieldDataAccess airfieldAccess = new AirfieldDataAccess(this);
			Airfield airfield = airfieldAccess.getAirfieldByIcaoIata(airfieldCode);
			airfieldAccess.close();

			// A plain WebViewClient keeps navigation from links inside this WebView instead of
			// handing the address to another app.
			webView.setWebViewClient(new WebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// The bar hides when loading reaches 100 and shows again if a later navigation
					// reports progress below that.
					mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
					mProgressBar.setProgress(newProgress);
				}
			});
			webView.loadUrl(getUrl(airfield));
			webView.setVisibility(View.VISIBLE);
		}
		// Runs on every path, including no network and no code, so the loading toast never
		// outlives onCreate.
		toastLoading.cancelToast();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
