/*
 * Supplies the shared airfield web-page screen with its intent key, layout, title and a forecast
 * address built from the airfield's coordinates.
 */
package com.SolriRel.roster.activity;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.LocationUtils;
import com.SolriRel.roster.models.Airfield;

/**
 * Shows the weather forecast page of the airfield's position.
 */
public class AirfieldWeatherYahooActivity extends AirfieldWebActivity {

	public static final String KEY_AIRFIELD_CODE = "roster.airfieldweatheryahooactivity.key.AIRFIELD_CODE";

	@Override
	protected String getAirfieldCodeKey() {
		return KEY_AIRFIELD_CODE;
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_airfield_weather_yahoo;
	}

	@Override
	protected int getTitleResource() {
		return R.string.title_activity_airfield_weather_yahoo;
	}

	@Override
	protected String getUrl(Airfield airfield) {
		// The database's packed coordinates become decimal degrees, with longitude turned
		// east-positive; a packed latitude 51285 gives 51 + 28.5/60 = 51.475 for the first value
		// in the path.
		return String.format("http://m.weather.com/weather/today/l/%s,%s", LocationUtils.getLatitudeFloat(airfield.getLatitude()), LocationUtils.getLongitudeFloat(airfield.getLongitude()));
	}
}
