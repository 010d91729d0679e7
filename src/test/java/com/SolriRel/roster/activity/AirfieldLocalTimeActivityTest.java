package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.SolriRel.roster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standins.Device;

/** The zone, coordinates and sun lines of the airfield local time screen. */
@RunWith(RobolectricTestRunner.class)
public class AirfieldLocalTimeActivityTest {

    @Before
    public void setUp() {
        Device.up();
    }

    private static AirfieldLocalTimeActivity open(String code) {
        return (AirfieldLocalTimeActivity) Device.start(new Intent(RuntimeEnvironment.getApplication(), AirfieldLocalTimeActivity.class)
                .putExtra(AirfieldLocalTimeActivity.KEY_AIRFIELD_CODE, code));
    }

    private static String text(AirfieldLocalTimeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "dd MMM" of the device's today plus days. */
    private static String day(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(day.getTime());
    }

    @Test
    public void utcOffsetSignAndDaylightSaving() {
        // UTC all year, no DST
        assertEquals("UTC+0 ", text(open("BIKF"), R.id.tv_time_zone));
        // a half-hour zone keeps its minutes
        assertEquals("UTC+5:30 ", text(open("VIDP"), R.id.tv_time_zone));
        // west of UTC with DST
        boolean summer = TimeZone.getTimeZone("America/New_York").inDaylightTime(new Date());
        assertEquals(summer ? "UTC-4  DST" : "UTC-5  DST", text(open("JFK"), R.id.tv_time_zone));
    }

    @Test
    public void southAndWestCoordinates() {
        AirfieldLocalTimeActivity ezeiza = open("SAEZ");
        assertEquals("S 34° 49.3", text(ezeiza, R.id.tv_latitude));
        assertEquals("W 058° 32.1", text(ezeiza, R.id.tv_longitude));
        assertEquals("UTC-3 ", text(ezeiza, R.id.tv_time_zone));
        // 08:37 to 11:02 UTC and 20:50 to 23:08 UTC over the year
        assertTrue(text(ezeiza, R.id.tv_sunrise).matches("(08|09|10|11):\\d\\d UTC"));
        assertTrue(text(ezeiza, R.id.tv_sunset).matches("(20|21|22|23):\\d\\d UTC"));
    }

    @Test
    public void sunriseAndSunsetOnTheDayBeforeOrAfterInUtc() {
        // Narita: the sun rises the day before in UTC (19:22 to 21:46)
        String narita = text(open("RJAA"), R.id.tv_sunrise);
        assertTrue(narita, narita.matches(day(-1) + " (19|20|21):\\d\\d"));
        // Los Angeles: it sets the day after in UTC (00:45 to 03:10)
        String losAngeles = text(open("LAX"), R.id.tv_sunset);
        assertTrue(losAngeles, losAngeles.matches(day(1) + " 0[0-3]:\\d\\d"));
    }
}
