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
import com.zaltafen.bandhook.TestWait;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player job: a catalogue track's stream token played from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void playsCatalogueTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeezerConnectImpl connect = new DeezerConnectImpl(app, "test-app");
        Bundle params = new Bundle();
        params.putString("inc", "tracks");
        String token = new JSONObject(connect.requestSync(new DeezerRequest("album/2001", params)))
                .getJSONObject("tracks").getJSONArray("data").getJSONObject(0).getString("stream_token");
        Player player = new DefaultPlayerFactory(app, connect, null).createPlayer();
        List<Object> errors = new CopyOnWriteArrayList<>();
        List<Object> buffer = new CopyOnWriteArrayList<>();
        player.addOnPlayerErrorListener((e, pos) -> errors.add(e));
        player.addOnBufferErrorListener((e, p) -> errors.add(e));
        player.addOnBufferStateChangeListener((s, p) -> buffer.add(s + "@" + p));

        player.init(0, token);
        assertEquals(PlayerState.READY, player.getPlayerState());
        TestWait.until(() -> buffer.contains(BufferState.STOPPED + "@100.0") || !errors.isEmpty(), 30000);
        assertEquals("[]", errors.toString());
        assertTrue(player.getTrackDuration() > 0);
        player.play();
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        player.pause();
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        player.stop();
        assertEquals(PlayerState.STOPPED, player.getPlayerState());
        player.release();
        assertEquals(PlayerState.RELEASED, player.getPlayerState());
        assertEquals("[]", errors.toString());
    }
}
