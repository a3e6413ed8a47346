/*
 * Checks finer album screen rules using AlbumJobsTest's helpers: preview rows reset when playback
 * ends, fails or the screen closes; the tablet landscape layout; the track menu for a 7digital
 * album and when the target apps are missing; splitting durations; and how saved images are named.
 * After each test, closeAll tears down the screens this class opened.
 */
package com.zaltafen.bandhook.ui;

import static com.zaltafen.bandhook.ui.AlbumJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.zaltafen.androidutils.io.FileUtils;
import com.zaltafen.androidutils.views.PlayButtonView;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.TestWait;
import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.model.DbApi;
import com.zaltafen.bandhook.model.Track;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Rules that the album screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AlbumRulesTest {

    @After
    public void close() {
        closeAll();
    }

    /**
     * position is a child index, which equals the list position only while the list is scrolled to
     * the top.
     */
    static PlayButtonView button(ListView list, int position) {
        return (PlayButtonView) list.getChildAt(position).findViewById(R.id.playButton);
    }

    @Test
    public void playingRowResetsWhenPlaybackEnds() {
        List<MediaPlayer> players = players();
        media(PREVIEW + "200101.mp3", 100);
        media(PREVIEW + "200102.mp3", 100);
        ListView list = album(2001, DbApi.ECHONEST);
        PlayButtonView first = button(list, 1);

        // A finished preview shows play again, and the next tap plays it again
        click(list, 1);
        idle(100);
        assertTrue(first.isPlaying());
        // 20 s is the length registered for the preview, so playback completes and the row returns
        // to idle.
        idle(20000);
        assertFalse(first.isPlaying() || buffering(first));
        click(list, 1);
        assertTrue(buffering(first));
        idle(100);
        assertTrue(first.isPlaying());

        // A preview that can't be played resets its row and the row that played before
        PlayButtonView third = button(list, 3);
        // Row 3's preview URL was never registered with media, so it can't be played. Shortly
        // after the tap, both row 3 and the row 1 that was playing have been reset.
        click(list, 3);
        assertTrue(buffering(third));
        idle(10);
        assertFalse(third.isPlaying() || buffering(third) || first.isPlaying());
        // A row that failed can be tapped again and starts buffering anew.
        click(list, 3);
        assertTrue(buffering(third));

        // Leaving the screen stops the preview
        click(list, 2);
        idle(100);
        // The newest player is the one playing row 2.
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isPlaying());
        // Tearing the screen down releases that player.
        closeAll();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void tabletLandscapeShowsInfoBesideTracks() {
        List<MediaPlayer> players = players();
        media(PREVIEW + "200101.mp3", 100);
        ListView list = album(2001, DbApi.ECHONEST);
        View root = list.getRootView();
        // Four rows and no header, because the info sits in its own layout, so position 0 is the
        // first track.
        assertEquals(4, list.getCount());
        assertEquals("Lanterns for Nobody", text(root.findViewById(R.id.title)));
        assertEquals("1:57", text(root.findViewById(R.id.infoLayout).findViewById(R.id.duration)));
        // Without a header the first row is the first track
        click(list, 0);
        assertEquals(DataSource.toDataSource(PREVIEW + "200101.mp3"), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void trackMenuNamesSourceAndPromptsInstall() {
        // 7digital album with a single track
        ListView list = album(5003, DbApi.SEVEN_DIGITAL);
        assertEquals(2, list.getCount());
        assertEquals("Open on 7digital", pick(list, 1, 2));
        assertEquals("http://us.7digital.com/artist/glass-orchard/release/tuning-fork?h=1", next().getDataString());
        pick(list, 1, 1);
        assertEquals("spotify:search:Glass%20Orchard%20Tuning%20Fork", next().getDataString());

        // With activity checks on and neither app installed, the Play and Spotify entries show an
        // install prompt instead of starting anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pick(list, 1, 0);
        assertEquals("Install Google Play Music to search this track", ShadowToast.getTextOfLatestToast());
        pick(list, 1, 1);
        assertEquals("Install Spotify to search this track", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void durationSplitsIntoMinutesAndSeconds() {
        // Minutes are whole and seconds are zero-padded. 117 s becomes 1 and 57, and 3600 s
        // becomes 60 and 00, with no hours.
        int[] seconds = {0, 59, 117, 3600};
        String[] split = {"0 00", "0 59", "1 57", "60 00"};
        for (int i = 0; i < seconds.length; i++) {
            Album album = new Album();
            album.setDuration(seconds[i]);
            Track track = new Track();
            track.setDuration(seconds[i]);
            assertEquals(split[i], album.getDurationMins() + " " + album.getDurationSecs());
            assertEquals(split[i], track.getDurationMins() + " " + track.getDurationSecs());
        }
    }

    static String save(String dir, String name) {
        // Uri.EMPTY means no answer yet, so a null answer, meaning the save failed, can be told
        // apart.
        Uri[] result = {Uri.EMPTY};
        FileUtils.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dir, name, uri -> result[0] = uri);
        TestWait.until(() -> result[0] != Uri.EMPTY, 10000);
        return result[0] == null ? null : result[0].getPath();
    }

    @Test
    public void savedImagesGetFreeNamesOrFail() throws Exception {
        // The slash becomes an underscore and .png is added. A name that is taken gets -1, and an
        // empty name becomes image.
        assertEquals(external("Bandhook/Velvet_Moonhouse.png").getPath(), save("Bandhook", "Velvet/Moonhouse"));
        assertEquals(external("Bandhook/Velvet_Moonhouse-1.png").getPath(), save("Bandhook", "Velvet/Moonhouse"));
        assertEquals(external("Bandhook/image.png").getPath(), save("Bandhook", ""));
        assertTrue(external("Bandhook/image.png").length() > 0);

        // A file where the folder should be
        external("").mkdirs();
        // A plain file named Blocked sits where the folder would go, so the save answers null and
        // writes nothing.
        assertTrue(external("Blocked").createNewFile());
        assertNull(save("Blocked", "x"));
        assertFalse(new File(external("Blocked"), "x.png").exists());
    }
}
