/*
 * Runs the SDK end to end in one JUnit method under Robolectric. It fetches an album's first
 * track, plays its stream token, passes a live message between two channel clients and sends one
 * listening record. The connect object is shared by the player and the log sender. Its overridden
 * requestSync is where the listening record shows up, and it releases the logged latch there. Each
 * stage waits on its own condition before the next one starts: the buffer reaching STOPPED, a live
 * event arriving, or the record's request completing.
 */
package com.garlemex.sdk;

import android.app.Application;
import android.os.Bundle;

import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.impl.LiveManagerImpl;
import com.garlemex.sdk.log.LogRecord;
import com.garlemex.sdk.log.LogSender;
import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.impl.DefaultPlayerFactory;
import com.garlemex.sdk.player.impl.TrackStreamResolver.StreamMode;
import com.zaltafen.bandhook.TestWait;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's SDK example, run against the stand-in server: mvn test -Dtest=SdkExample. Plays a
 * catalogue track, sends a live message from one client to another and sends a listening record.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Prefixes every line with [sdk] so that the example's output stands apart from other console
     * output.
     */
    private static void print(Object text) {
        System.out.println("[sdk] " + text);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counted down once, by requestSync, when the log/listen request returns; the last stage
        // waits on it.
        final CountDownLatch logged = new CountDownLatch(1);
        DeezerConnectImpl connect = new DeezerConnectImpl(app, "example-app") {
            @Override
            public String requestSync(DeezerRequest request) throws java.io.IOException, DeezerError {
                String answer = super.requestSync(request);
                if (request.getPath().equals("log/listen")) {
                    print("log/listen " + request.getParams() + " -> " + answer);
                    logged.countDown();
                }
                return answer;
            }
        };
        Bundle params = new Bundle();
        params.putString("inc", "tracks");
        // With inc=tracks the album answer embeds its tracks under tracks.data; index 0 is the
        // track that is played and then logged below.
        JSONObject track = new JSONObject(connect.requestSync(new DeezerRequest("album/2001", params)))
                .getJSONObject("tracks").getJSONArray("data").getJSONObject(0);
        print("track " + track.getString("title") + ", stream token " + track.getString("stream_token"));

        // Player
        Player player = new DefaultPlayerFactory(app, connect, null).createPlayer();
        // A one-element array, because the buffer listener lambda can only capture effectively
        // final locals; it holds the last buffer state reported.
        final BufferState[] buffer = {null};
        player.addOnPlayerStateChangeListener((state, position) -> print("player " + state + " at " + position + " ms"));
        player.addOnPlayerErrorListener((error, position) -> print("player error " + error));
        player.addOnPlayerProgressListener(position -> print("position " + position + " ms"));
        player.addOnBufferErrorListener((error, progress) -> print("buffer error " + error));
        player.addOnBufferProgressListener(progress -> print(String.format("buffer %.1f%%", progress)));
        player.addOnBufferStateChangeListener((state, progress) -> {
            print("buffer " + state + " at " + progress + "%");
            buffer[0] = state;
        });
        player.init(0, track.getString("stream_token"));
        player.play();
        // Blocks until the buffer listener reports STOPPED, for up to 60000 ms, so the duration
        // printed next is read after the track has been buffered.
        TestWait.until(() -> buffer[0] == BufferState.STOPPED, 60000);
        print("duration " + player.getTrackDuration() + " ms");
        player.pause();
        print("seek to 30000 ms (allowed: " + player.isAllowedToSeek() + ")");
        // Seeks whatever isAllowedToSeek returned, so the output shows how the player answers in
        // either case.
        player.seek(30000);
        player.stop();
        player.release();

        // Live channel: two clients of one token, one sends, the other receives
        String live = "http://127.0.0.1:" + System.getProperty("standin.port") + "/live/";
        // Both clients use the same token, which puts them on one channel; 2000 is passed alike to
        // each.
        LiveManagerImpl sender = new LiveManagerImpl(live, "example-token", 2000);
        LiveManagerImpl receiver = new LiveManagerImpl(live, "example-token", 2000);
        final CountDownLatch received = new CountDownLatch(1);
        receiver.addListener(new LiveEventListener() {
            public void onEvent(LiveEvent event) {
                print("live event: " + event.getMessage());
                received.countDown();
            }

            public void onClose() {
            }
        });
        // Sends at most 10 times, each send followed by a wait of at most one second, and ends as
        // soon as the receiver's listener has counted down. A message sent before the receiver is
        // listening is simply repeated.
        for (int i = 0; i < 10 && received.getCount() > 0; i++) {
            print("live send: hello");
            sender.sendMessage("hello");
            received.await(1, TimeUnit.SECONDS);
        }
        sender.stop();
        receiver.stop();

        // Listening log: the server prints the decoded record
        LogSender logSender = new LogSender(connect);
        // The sender is started before any record is added to it.
        logSender.start();
        logSender.addRecord(new LogRecord(track.getLong("id"), StreamMode.RADIO, false));
        // Returns after at most 10 s; its result is not checked, so the example ends whether or
        // not the record was seen.
        logged.await(10, TimeUnit.SECONDS);
        logSender.shutdown();
    }
}
