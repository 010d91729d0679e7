/*
 * Checks the METAR/TAF screen under Robolectric. Reports are either seeded fresh or old, or
 * written as kept files with the network switched off. The screen is then opened for an airfield,
 * and its text colours, weather icon and notice dialog are read back. open() passes the airfield
 * code as the intent extra the activity reads, and color() reads a report's text colour. setUp
 * runs Device.up() before each test and keeps the application used to resolve colours, strings and
 * drawable ids.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolriRel.roster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import standins.Device;
import standins.Weather;

/** The validity colours and the weather icon of the METAR/TAF screen, with and without a network. */
@RunWith(RobolectricTestRunner.class)
public class AirfieldWeatherMetarActivityTest {
    /**
     * Milliseconds in an hour: 3600 × 1000 = 3,600,000. The seeded reports are dated whole
     * multiples of this before now.
     */
    private static final long HOUR = 3600 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        Device.up();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The codes passed here are three-letter ones, while the seeded reports and kept files use the
     * four-letter code of the same airfield.
     */
    private AirfieldWeatherMetarActivity open(String code) {
        return (AirfieldWeatherMetarActivity) Device.start(new Intent(app, AirfieldWeatherMetarActivity.class)
                .putExtra(AirfieldWeatherMetarActivity.KEY_AIRFIELD_CODE, code));
    }

    private static int color(AirfieldWeatherMetarActivity weather, int id) {
        return ((TextView) weather.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void metarOlderThanAnHourIsRedTafWithinItsThirtyHoursIsNot() throws InterruptedException {
        long now = System.currentTimeMillis();
        // Two hours back is 7,200,000 ms, past the one hour that the test name allows a METAR, so
        // it must turn red.
        Weather.metar("EDDF", new Date(now - 2 * HOUR), "EDDF 161550Z 27010KT 9999 FEW030 06/01 Q1020");
        // Twenty hours back is inside the thirty hours the test name allows a TAF, so it must stay
        // black.
        Weather.taf("EDDF", new Date(now - 20 * HOUR), "TAF EDDF 160500Z 1606/1712 27010KT 9999 FEW030");
        AirfieldWeatherMetarActivity weather = open("FRA");
        // Colours are read only after the screen's downloads are done, so they reflect the seeded
        // reports.
        AirfieldScreensTest.waitForDownloads(weather);
        assertEquals(app.getResources().getColor(R.color.holo_red_dark), color(weather, R.id.tv_metar));
        assertEquals(Color.BLACK, color(weather, R.id.tv_taf));
    }

    @Test
    public void withoutNetworkTheKeptReportsShowWithANotice() throws Exception {
        // Kept reports sit in a weather folder under the app's files directory, one file per
        // airfield and report kind. Each file holds a time stamp line and then the report.
        File kept = new File(app.getFilesDir(), "weather");
        kept.mkdirs();
        Files.write(new File(kept, "wx_EHAM_metar.txt").toPath(), "2016/03/02 06:25\nEHAM 020625Z 22015KT 9999 -SHRA SCT020 07/03 Q1008\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(kept, "wx_EHAM_taf.txt").toPath(), "2016/03/02 05:00\nTAF EHAM 020500Z 0206/0312 22015KT 9999 SCT020\n".getBytes(StandardCharsets.UTF_8));
        // With no active network, the screen must fall back on the kept files and show the
        // no-internet notice.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AirfieldWeatherMetarActivity weather = open("AMS");
        // The METAR view shows the kept file whole, its time stamp line included.
        assertEquals("2016/03/02 06:25\nEHAM 020625Z 22015KT 9999 -SHRA SCT020 07/03 Q1008\n",
                ((TextView) weather.findViewById(R.id.tv_metar)).getText().toString());
        // The kept TAF is old, so it is coloured red.
        assertEquals(app.getResources().getColor(R.color.holo_red_dark), color(weather, R.id.tv_taf));
        // The icon is checked by the drawable resource the shadow says it was created from.
        assertEquals(R.drawable.wx_sctra, shadowOf(((ImageView) weather.findViewById(R.id.iv_weather)).getDrawable()).getCreatedFromResId());
        String notice = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(app.getString(R.string.dialog_no_internet_weather_content), notice);
    }

    @Test
    public void iconOfTheReportedWeather() {
        // no download to answer while the icons are set
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AirfieldWeatherMetarActivity weather = open("LHR");
        // Each pair is a report and the name of the drawable setIcon must show for it.
        String[][] cases = {
                {"OMDB 161200Z 32008KT CAVOK 24/12 Q1015", "wx_cavok"},
                {"OMDB 161200Z 12010KT 3000 SA NSC 33/10 Q1010", "wx_dust"},
                {"KJFK 161151Z 27028G38KT 10SM FEW050 05/M08 A2992", "wx_wind"},
                {"LLBG 161200Z 27008KT 9999 FEW030 31/18 Q1012", "wx_hot"},
                {"ENSB 161150Z 09005KT 9999 FEW020 M14/M18 Q1001", "wx_cold"},
                {"EGLL 160620Z 24004KT 0300 FG VV001 08/08 Q1022", "wx_ovcfg"},
                {"LEBL 161530Z 18010KT 9999 VCTS SCT030CB 25/20 Q1010", "wx_sctts"},
                {"EDDF 161550Z 27010KT 9999 BKN025CB 15/10 Q1008", "wx_bkncb"},
                {"ENGM 160650Z 03008KT 2000 -SN OVC008 M02/M03 Q0998", "wx_ovcsn"},
                {"EHAM 160625Z 22015KT 9999 FEW010 BKN020 OVC040 07/03 Q1008", "wx_ovc"}};
        ImageView icon = (ImageView) weather.findViewById(R.id.iv_weather);
        for (String[] metar : cases) {
            // setIcon takes text shaped like a kept file: a time stamp line, then the report and a
            // newline.
            weather.setIcon("2026/12/16 12:00\n" + metar[0] + "\n");
            // getIdentifier gives 0 for an unknown name, so a misspelt drawable fails the
            // comparison instead of passing.
            int expected = app.getResources().getIdentifier(metar[1], "drawable", app.getPackageName());
            // The report is the assertion message, so a failure names its case.
            assertEquals(metar[0], expected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Empty text must clear the icon rather than leave the last one shown.
        weather.setIcon("");
        assertNull(icon.getDrawable());
    }
}
