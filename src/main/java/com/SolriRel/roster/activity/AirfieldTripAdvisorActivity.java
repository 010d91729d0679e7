/*
 * Supplies the shared airfield web-page screen with this screen's intent key, layout, title and a
 * search address built from the airfield's city.
 */
package com.SolriRel.roster.activity;

import android.net.Uri;

import com.SolriRel.roster.R;
import com.SolriRel.roster.models.Airfield;

/**
 * Shows TripAdvisor's search for the airfield's city.
 */
public class AirfieldTripAdvisorActivity extends AirfieldWebActivity {

	public static final String KEY_AIRFIELD_CODE = "roster.airfieldtripadvisoractivity.key.AIRFIELD_CODE";

	@Override
	protected String getAirfieldCodeKey() {
		return KEY_AIRFIELD_CODE;
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_airfield_trip_advisor;
	}

	@Override
	protected int getTitleResource() {
		return R.string.title_activity_airfield_trip_advisor;
	}

	@Override
	protected String getUrl(Airfield airfield) {
		// Uri.encode percent-escapes the city so spaces and reserved characters stay inside the q
		// parameter; a city "New York" gives q=New%20York.
		return "https://www.tripadvisor.com/Search?q=" + Uri.encode(airfield.getCity());
	}
}
