/*
 * Drives the daily new-album check from start to finish: after three artists are made favourites,
 * the next scheduled alarm repeats daily, firing it starts NotificationsService, and running the
 * service stores one NotificationsTable row per album of the favourites. A second run over the
 * same favourites must add no rows. The count is read straight from DbManager's database.
 */
package com.zaltafen.bandhook.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.zaltafen.bandhook.TestWait;
import com.zaltafen.bandhook.managers.DbManager;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily alarm set at start runs the service, which stores each new album once. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsServiceTest {

    @Test
    public void dailyAlarmStoresOneRowPerAlbumOfTheFavourites() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DbApi api = DbApi.singleton();
        // 101 has three Deezer albums, 103 two 7digital ones; the first has none anywhere
        for (Artist artist : new Artist[] {new Artist(999999, "Nobody Known At All", null),
                new Artist(101, "Velvet Moonhouse", null),
                new Artist(103, "The Paper Moons", null)}) {
            api.switchFavourite(artist);
            // Each switch finishes in the background, so waiting per artist keeps the three adds
            // in order before the alarm is checked.
            TestWait.until(() -> api.isFavourite(artist), 5000);
        }

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Expects the first pending alarm to be the daily one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());

        assertEquals(0, rows());
        // The second argument to startCommand is the start id. The count starts at 0, so every row
        // comes from this run: 0 + 3 + 2 = 5.
        Robolectric.buildService(NotificationsService.class, started).create().startCommand(0, 1);
        TestWait.until(() -> rows() == 5, 15000);

        // A second run finds every album stored already
        Robolectric.buildService(NotificationsService.class, started).create().startCommand(0, 2);
        // A fixed sleep instead of a poll, because the expected result is that nothing changes;
        // the count must still be 5 once the second run has had time to finish.
        Thread.sleep(4000);
        assertEquals(5, rows());
    }

    /**
     * Counts every row of the table, with no filter.
     */
    private static long rows() {
        return DatabaseUtils.queryNumEntries(DbManager.getDb(), "NotificationsTable");
    }
}
