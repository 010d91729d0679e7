/*
 * Shows a map of one airfield in a WebView. onCreate first checks for a network. Without one, it
 * hides the progress bar, shows a no-internet dialog and cancels the loading toast. With one, it
 * reads the airfield code from the intent, looks the airfield up in the local database, converts
 * its int coordinates to floats and loads a map query centred on that point. A WebChromeClient
 * moves the progress bar as the page loads, and pressing Up finishes the activity.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.LocationUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.db.AirfieldDataAccess;
import com.SolriRel.roster.models.Airfield;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.AlertToast;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ProgressBar;

public class AirfieldGoogleEarthActivity extends Activity{

	public static final String KEY_AIRFIELD_CODE = "roster.airfieldgoogleearthactivity.key.AIRFIELD_CODE";
	public static final String KEY_AIRFIELD_FROM_CODE = "roster.airfieldgoogleearthactivity.key.AIRFIELD_FROM_CODE";
	public static final String KEY_AIRFIELD_TO_CODE = "roster.airfieldgoogleearthactivity.key.AIRFIELD_TO_CODE";
	
	private WebView mWvContent;
	private ProgressBar mProgressBar;
	
	/**
	 * These are float coordinates that LocationUtils converts from the airfield's stored int
	 * values; they are set only when the intent carries an airfield code, and are used only to
	 * build the map URL.
	 */
	private float mGoogleLatitude;
	private float mGoogleLongitude;
	
	private AlertToast mToastLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airfield_google_earth);
		
		if(this.getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                        
	    }
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mToastLoading = new AlertToast(this);
		mToastLoading.showToast();
		mWvContent = (WebView) findViewById(R.id.wv_content);
		
		if(!NetworkUtils.isHavingNetwork(this)){
			mProgressBar.setVisibility(View.INVISIBLE);
			new AlertDialog(this)
			.createDialog(R.string.title_activity_airfield_google_earth,
					R.string.dialog_no_internet_content)
					.show();
			
			mToastLoading.cancelToast();
		} else {			
			String mAirfieldCode = getIntent().getStringExtra(KEY_AIRFIELD_CODE);
			mWvContent.setWebViewClient(new WebViewClient());
			mWvContent.getSettings().setJavaScriptEnabled(true);
			
			if(mAirfieldCode != null){		
				actionbar.setTitle(getResources().getString(R.string.title_activity_airfield_google_earth) 
						+ " " + mAirfieldCode);
				
				AirfieldDataAccess airfieldDataAccess = new AirfieldDataAccess(this);
				Airfield mAirfield = airfieldDataAccess.getAirfieldByIcaoIata(mAirfieldCode);
				mGoogleLatitude = LocationUtils.getLatitudeFloat(mAirfield.getLatitude());
				mGoogleLongitude = LocationUtils.getLongitudeFloat(mAirfield.getLongitude());
				
				mWvContent.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// The bar is shown again if a new load starts after an earlier one reached
						// 100, and hidden when progress reaches 100; for example, progress 40
						// shows the bar at 40 and progress 100 hides it.
						if (newProgress < 100 && mProgressBar.getVisibility() == ProgressBar.INVISIBLE) {
							mProgressBar.setVisibility(View.VISIBLE);
		                	}
		                	mProgressBar.setProgress(newProgress);
		                	if (newProgress == 100){
		                		mProgressBar.setVisibility(View.INVISIBLE);
		                	}
							}
				});

				mWvContent.loadUrl(String.format("http://maps.google.com/maps?q=%s,%s (%s)&z=13", mGoogleLatitude, mGoogleLongitude, mAirfieldCode));
				mWvContent.setVisibility(View.VISIBLE);
				
				mToastLoading.cancelToast();
			}
			
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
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
