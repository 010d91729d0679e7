package com.SolriRel.roster.common.utils;

/**
 * The airfield database packs a coordinate as degrees, minutes and tenths of a minute in one int
 * (the last digit tenths, the two before it minutes, the rest degrees): 5128 5 is 51° 28.5'.
 * Latitude is positive north; longitude is positive west.
 */
public class LocationUtils {

	/** Decimal degrees, north positive. */
	public static float getLatitudeFloat(int latitude) {
		return degrees(latitude);
	}

	/** Decimal degrees, east positive, as maps take them. */
	public static float getLongitudeFloat(int longitude) {
		return -degrees(longitude);
	}

	private static float degrees(int packed) {
		int value = Math.abs(packed);
		float degrees = value / 1000 + (value % 1000) / 10f / 60f;
		return packed < 0 ? -degrees : degrees;
	}
}
