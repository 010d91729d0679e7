/*
 * Shows the route between two airfields on a satellite map, with a marker at each end, a red line
 * between them and the camera at their midpoint. The two codes arrive as intent extras under the
 * key constants and are looked up through AirfieldDataAccess. LocationUtils converts each
 * airfield's stored coordinates to floats before they are drawn. A loading toast appears at start
 * and is cancelled once the map is drawn or when the no-network dialog opens.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.LocationUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.db.AirfieldDataAccess;
import com.SolriRel.roster.models.Airfield;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.AlertToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ProgressBar;

public class RouteAirfieldGoogleEarthActivity extends Activity {

	/**
	 * Intent extra keys for the two airfield codes. Both must be present for anything to be drawn,
	 * and each is looked up by getAirfieldByIcaoIata.
	 */
	public static final String KEY_AIRFIELD_FROM_CODE = "roster.airfieldgoogleearthactivity.key.AIRFIELD_FROM_CODE";
	public static final String KEY_AIRFIELD_TO_CODE = "roster.airfieldgoogleearthactivity.key.AIRFIELD_TO_CODE";

	// Progress bar
	private ProgressBar mProgressBar;

	// Toast Loading
	private AlertToast mToastLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_airfield_google_earth);

		// The portrait_only resource flag locks the screen to portrait.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mToastLoading = new AlertToast(this);
		mToastLoading.showToast();
		// Check internet connection
		if (!NetworkUtils.isHavingNetwork(this)) {
			mProgressBar.setVisibility(View.INVISIBLE);

			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.createDialog(R.string.title_activity_airfield_google_earth, R.string.dialog_no_internet_content).show();
			mToastLoading.cancelToast();
		} else {

			String airfieldFromCode = getIntent().getStringExtra(KEY_AIRFIELD_FROM_CODE);
			String airfieldToCode = getIntent().getStringExtra(KEY_AIRFIELD_TO_CODE);

			// If either code is missing, the title, markers and line are all skipped.
			if (airfieldFromCode != null && airfieldToCode != null) {

				// The title shows both codes, for example ABC - XYZ.
				actionBar.setTitle(airfieldFromCode + " - " + airfieldToCode);

				AirfieldDataAccess airfieldDataAccess = new AirfieldDataAccess(this);
				Airfield airfieldFrom = airfieldDataAccess.getAirfieldByIcaoIata(airfieldFromCode);
				Airfield airfieldTo = airfieldDataAccess.getAirfieldByIcaoIata(airfieldToCode);

				// LocationUtils turns each stored latitude and longitude into the float degrees
				// that LatLng takes.
				float mGoogleFromLatitude = LocationUtils.getLatitudeFloat(airfieldFrom.getLatitude());
				float mGoogleFromLongitude = LocationUtils.getLongitudeFloat(airfieldFrom.getLongitude());
				float mGoogleToLatitude = LocationUtils.getLatitudeFloat(airfieldTo.getLatitude());
				float mGoogleToLongitude = LocationUtils.getLongitudeFloat(airfieldTo.getLongitude());

				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
				GoogleMap map = mapFragment.getMap();

				// Each marker is titled with the code it was looked up by.
				map.addMarker(new MarkerOptions().position(new LatLng(mGoogleFromLatitude, mGoogleFromLongitude)).title(airfieldFromCode));
				map.addMarker(new MarkerOptions().position(new LatLng(mGoogleToLatitude, mGoogleToLongitude)).title(airfieldToCode));

				// Straight red line five pixels wide from the first airfield to the second.
				map.addPolyline(new PolylineOptions().add(new LatLng(mGoogleFromLatitude, mGoogleFromLongitude), new LatLng(mGoogleToLatitude, mGoogleToLongitude)).width(5).color(Color.RED));

				// Center the camera between both airfields, fully zoomed out
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((mGoogleFromLatitude + mGoogleToLatitude) / 2, (mGoogleFromLongitude + mGoogleToLongitude) / 2), 0));

				// Satellite imagery is set after the camera move; the loading toast is cancelled
				// only on this path.
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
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
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			// Up closes the activity.
			finish();
			break;
		}
		// The item is still passed on to the superclass after finishing.
		return super.onOptionsItemSelected(item);
	}

}
