/*
 * Shows the SkyVector airport page for one airfield in a WebView. onCreate shows a loading toast
 * and then checks for a network. With one, it reads the airfield code from the intent, looks the
 * airfield up and loads the page by its ICAO code. Without one, it hides the progress bar, shows a
 * no-internet dialog and cancels the toast. A WebChromeClient drives the progress bar as the page
 * loads, and pressing Up finishes the activity.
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

public class AirfieldSkyVectorActivity extends Activity{

	public static final String KEY_AIRFIELD_CODE = "roster.airfieldskyvectoractivity.key.AIRFIELD_CODE";
	
	private WebView mWvContent;
	private ProgressBar mProgressBar;
	
	/**
	 * This empty default is replaced by the database lookup, and only the airfield's ICAO code is
	 * read from it.
	 */
	private Airfield mAirfield = new Airfield();
	
	private AlertToast mToastLoading;
	private String airfieldCode = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airfield_sky_vector);
		
		if(this.getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                        
	    }
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
				
		mToastLoading = new AlertToast(this);
		mToastLoading.showToast();
		
		mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
		mWvContent = (WebView) findViewById(R.id.wv_content);
		
		if(!NetworkUtils.isHavingNetwork(this)){
			mProgressBar.setVisibility(View.INVISIBLE);
			new AlertDialog(this).createDialog(R.string.title_activity_airfield_sky_vector, R.string.dialog_no_internet_content).show();
			mToastLoading.cancelToast();
		} else {			
			// A plain WebViewClient keeps link navigation inside this WebView instead of passing
			// it to a browser. JavaScript is not switched on for this page.
			mWvContent.setWebViewClient(new WebViewClient());
			
			airfieldCode = getIntent().getStringExtra(KEY_AIRFIELD_CODE);
			if(airfieldCode != null){
				AirfieldDataAccess airfieldAccess = new AirfieldDataAccess(this);
				mAirfield = airfieldAccess.getAirfieldByIcaoIata(airfieldCode);
				airfieldAccess.close();
				
				mWvContent.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// The bar is shown again if a later load starts after it was hidden at
						// 100.
						if (newProgress < 100 && mProgressBar.getVisibility() == ProgressBar.INVISIBLE) {
							mProgressBar.setVisibility(ProgressBar.VISIBLE);
		                	}
		                	mProgressBar.setProgress(newProgress);
		                	if (newProgress == 100){
		                		mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		                	}
							}
				});
				mWvContent.loadUrl("http://skyvector.com/airport/" + mAirfield.getAFICAO());
				mWvContent.setVisibility(View.VISIBLE);
				
				mToastLoading.cancelToast();
			}
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
