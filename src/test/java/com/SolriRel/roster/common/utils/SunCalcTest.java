package com.SolriRel.roster.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Sunrise and sunset in minutes from UTC midnight, against the NOAA solar calculator. */
public class SunCalcTest {

    private static SunCalc sun(int latitude, int longitude, int year, int month, int day) {
        SunCalc sun = new SunCalc();
        sun.PosDate = new GregorianCalendar(year, month, day);
        sun.PosLatitude = latitude;
        sun.PosLongitude = longitude;
        sun.CalculateSun(null);
        return sun;
    }

    @Test
    public void polarDayAndNightAtSvalbardButNotInSpring() {
        assertEquals(1, sun(78148, -15279, 2026, Calendar.JUNE, 21).PolarDayNight);
        assertEquals(2, sun(78148, -15279, 2026, Calendar.DECEMBER, 21).PolarDayNight);
        SunCalc march = sun(78148, -15279, 2026, Calendar.MARCH, 1);
        assertEquals(0, march.PolarDayNight);
        assertEquals(446, march.SR, 2);
        assertEquals(895, march.SS, 2);
    }

    @Test
    public void southWestAndFarEastPositions() {
        // Buenos Aires Ezeiza in its summer: 05:37 and 20:07 local (UTC-3)
        SunCalc ezeiza = sun(-34493, 58321, 2026, Calendar.DECEMBER, 21);
        assertEquals(0, ezeiza.PolarDayNight);
        assertEquals(517, ezeiza.SR, 2);
        assertEquals(1387, ezeiza.SS, 2);
        // Narita: sunrise 21:45 UTC of the day before, sunset 07:28 UTC
        SunCalc narita = sun(35459, -140232, 2026, Calendar.DECEMBER, 21);
        assertEquals(-135, narita.SR, 2);
        assertEquals(448, narita.SS, 2);
    }
}
