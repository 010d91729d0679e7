/*
 * Supplies the shared airfield web-page screen with its intent key, layout, title and an article
 * address built from the airfield's ICAO code.
 */
package com.SolriRel.roster.activity;

import android.net.Uri;

import com.SolriRel.roster.R;
import com.SolriRel.roster.models.Airfield;

/**
 * Shows the Wikipedia article of the airfield (found by its ICAO code).
 */
public class AirfieldWikipediaActivity extends AirfieldWebActivity {

	public static final String KEY_AIRFIELD_CODE = "roster.airfieldwikipediaactivity.key.AIRFIELD_CODE";

	@Override
	protected String getAirfieldCodeKey() {
		return KEY_AIRFIELD_CODE;
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_airfield_wikipedia;
	}

	@Override
	protected int getTitleResource() {
		return R.string.title_activity_airfield_wikipedia;
	}

	@Override
	protected String getUrl(Airfield airfield) {
		// The escaped ICAO code is appended as the article name on the mobile English site, so the
		// article must be reachable under that code.
		return "https://en.m.wikipedia.org/wiki/" + Uri.encode(airfield.getAFICAO());
	}
}
