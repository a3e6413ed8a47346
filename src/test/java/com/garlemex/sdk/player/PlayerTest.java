/*
 * Plays a catalogue track end to end. It fetches an album's track list, builds players from
 * DefaultPlayerFactory and lets real buffering download each stream into the cache directory.
 * Buffer states and errors from the listeners go into copy-on-write lists, which the waits and
 * assertions read. A second player checks that two tracks buffer side by side into separate files.
 * The first player then runs through play, pause, stop and release, and a direct RealPlayerImpl
 * call sequence closes the test.
 */
package com.garlemex.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.garlemex.sdk.DeezerConnectImpl;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.impl.DefaultPlayerFactory;
import com.garlemex.sdk.player.impl.RealPlayerImpl;
import com.zaltafen.bandhook.TestWait;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player: a catalogue track's stream token played from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void playsCatalogueTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeezerConnectImpl connect = new DeezerConnectImpl(app, "test-app");
        Bundle params = new Bundle();
        params.putString("inc", "tracks");
        JSONArray tracks = new JSONObject(connect.requestSync(new DeezerRequest("album/2001", params)))
                .getJSONObject("tracks").getJSONArray("data");
        // The first track's stream token; the second track is used by the other player.
        String token = tracks.getJSONObject(0).getString("stream_token");
        DefaultPlayerFactory factory = new DefaultPlayerFactory(app, connect, null);
        Player player = factory.createPlayer();
        List<Object> errors = new CopyOnWriteArrayList<>();
        List<Object> buffer = new CopyOnWriteArrayList<>();
        player.addOnPlayerErrorListener((e, pos) -> errors.add(e));
        player.addOnBufferErrorListener((e, p) -> errors.add(e));
        player.addOnBufferStateChangeListener((s, p) -> buffer.add(s + "@" + p));

        // init reaches READY at once, while buffering goes on in the background.
        player.init(0, token);
        assertEquals(PlayerState.READY, player.getPlayerState());
        // Waits up to 30000 ms for full buffering or for any error, and the errors are asserted
        // right after.
        TestWait.until(() -> buffer.contains(BufferState.STOPPED + "@100.0") || !errors.isEmpty(), 30000);
        assertEquals("[]", errors.toString());
        assertTrue(player.getTrackDuration() > 0);

        // A second player buffers another track beside it, into a file of its own
        Player other = factory.createPlayer();
        other.addOnBufferStateChangeListener((s, p) -> buffer.add("other " + s + "@" + p));
        // The cache directory is listed before the second init, so exactly one new file is
        // expected from it.
        String[] files = app.getCacheDir().list();
        other.init(0, tracks.getJSONObject(1).getString("stream_token"));
        TestWait.until(() -> buffer.contains("other " + BufferState.STOPPED + "@100.0"), 30000);
        assertEquals(files.length + 1, app.getCacheDir().list().length);
        other.stop();
        other.release();

        player.play();
        // With the track fully buffered, play goes straight to PLAYING.
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        player.pause();
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        player.stop();
        assertEquals(PlayerState.STOPPED, player.getPlayerState());
        player.release();
        assertEquals(PlayerState.RELEASED, player.getPlayerState());
        assertEquals("[]", errors.toString());

        // Stopped, the real player keeps no released track: pause is ignored
        RealPlayerImpl real = new RealPlayerImpl(new File(app.getCacheDir(), "real.dz").getPath());
        real.init(0);
        real.stop();
        real.pause();
        real.release();
    }
}
