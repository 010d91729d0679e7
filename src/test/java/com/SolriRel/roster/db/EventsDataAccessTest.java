/*
 * Checks getAllEventNearToday with both values of its baseTime flag on rosters stored through
 * StoredRoster. A roster holding an OFF entry gives an empty list, while one holding an OFC entry
 * gives that entry first. Each search runs on its own single-thread executor with a 30-second
 * limit, so a search that never returns fails the test instead of blocking it.
 */
package com.SolriRel.roster.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SolriRel.roster.StoredRoster;
import com.SolriRel.roster.models.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The search for the duties nearest today, where the List tab opens. */
@RunWith(RobolectricTestRunner.class)
public class EventsDataAccessTest {

    /** The search, run where a search that never ends fails the test instead of holding the build. */
    private static List<Event> nearToday(final boolean baseTime) throws Exception {
        final EventsDataAccess events = new EventsDataAccess(RuntimeEnvironment.getApplication());
        ExecutorService search = Executors.newSingleThreadExecutor();
        try {
            // get with a timeout throws a TimeoutException after 30 s. shutdownNow in the finally
            // block then interrupts the worker so it does not outlive the test.
            return search.submit(() -> events.getAllEventNearToday(baseTime)).get(30, TimeUnit.SECONDS);
        } finally {
            search.shutdownNow();
        }
    }

    @Test
    public void theDutiesNearTodayAreTheNextDaysWithDutiesAndNoneAfterTheLastInUtcAndBaseTime() throws Exception {
        StoredRoster.store("Asia/Dubai", "-3 OFF OFF - OMDB 00:00 OMDB 23:59 -");
        // Both flag values must give the same answer for each roster.
        assertTrue(nearToday(false).isEmpty());
        assertTrue(nearToday(true).isEmpty());

        StoredRoster.store("Asia/Dubai", "5 OTHER OFC - OMDB 09:00 OMDB 17:00 -");
        assertEquals("OFC", nearToday(false).get(0).getType());
        assertEquals("OFC", nearToday(true).get(0).getType());
    }
}
