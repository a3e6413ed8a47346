/*
 * Tests PlayerImpl's state transitions, its buffer-driven playback and its seek clamping, using
 * dynamic-proxy fakes of its collaborators. It then runs the real HttpBufferManager and
 * AuthHeaderBuilder. fake() logs every call into calls and keeps the argument of each one-argument
 * call in set. This is how the tests reach the listeners PlayerImpl registers and drive them
 * through buffer() and position(). The player() helper fixes the track at 200000 ms, the length
 * against which the tests' percentages and positions are chosen.
 */
package com.garlemex.sdk.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garlemex.sdk.DeezerConnectImpl;
import com.garlemex.sdk.log.LogSenderApi;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.RealPlayerListener;
import com.garlemex.sdk.player.impl.AuthHeaderBuilder;
import com.garlemex.sdk.player.impl.AuthHeaderProvider;
import com.garlemex.sdk.player.impl.BufferManager;
import com.garlemex.sdk.player.impl.BufferManagerFactory;
import com.garlemex.sdk.player.impl.HttpBufferManager;
import com.garlemex.sdk.player.impl.PlayerImpl;
import com.garlemex.sdk.player.impl.RealPlayer;
import com.garlemex.sdk.player.impl.TrackStreamResolver;
import com.garlemex.sdk.player.impl.TrackStreamResolver.StreamMode;
import com.garlemex.sdk.player.networkcheck.NetworkChecker;
import com.zaltafen.bandhook.TestWait;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the player rests on, through PlayerImpl built with fakes of its parts. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /** Calls made to the fakes, e.g. "seek [88000]"; the last argument of each setter by method name. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Holds the last single argument for each method name across all fakes; a later call with the
     * same name overwrites it.
     */
    private final Map<String, Object> set = new HashMap<>();
    /**
     * Errors delivered to the player error listener, kept in arrival order.
     */
    private final List<Exception> errors = new ArrayList<>();

    /**
     * Returns a proxy of the interface type. answers is a flat list of method-name and
     * return-value pairs, such as "getTrackDuration", 200000L.
     */
    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type, Object... answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            // Calls without arguments are logged by bare name, as in "startBuffering" or
            // "shutdown".
            calls.add(m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            if (args != null && args.length == 1) set.put(m.getName(), args[0]);
            // The first matching name wins. Unmatched methods get a zero, false or null of their
            // return type, so long, int, boolean and double returns never receive null.
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(m.getName())) return answers[i + 1];
            }
            Class<?> r = m.getReturnType();
            return r == long.class ? 0L : r == int.class ? 0 : r == boolean.class ? false : r == double.class ? 0.0 : null;
        });
    }

    /** A player on a 200000 ms track, initialized (READY) when init is true. */
    private Player player(StreamMode mode, boolean init) {
        BufferManager buffer = fake(BufferManager.class);
        // The stream resolver reports the given mode and a fixed URL, the buffer factory hands out
        // the fake buffer, and the header provider returns a 4-byte header.
        Player player = new PlayerImpl(fake(RealPlayer.class, "getTrackDuration", 200000L),
                fake(TrackStreamResolver.class, "getStreamMode", mode, "getUrl", "http://127.0.0.1/stream/1"),
                fake(BufferManagerFactory.class, "createBufferManager", buffer),
                fake(AuthHeaderProvider.class, "createHeader", new byte[] {10, 11, 12, 10}),
                null, fake(LogSenderApi.class), null, "radio-token");
        // Refused transitions arrive here rather than as exceptions, and the assertions on errors
        // read them from this list.
        player.addOnPlayerErrorListener((e, pos) -> errors.add(e));
        if (init) {
            player.init(0, "st-1");
        }
        return player;
    }

    /**
     * Calls the progress listener that PlayerImpl registered on the fake buffer manager, as the
     * buffer itself would.
     */
    private void buffer(double progress) {
        ((OnBufferProgressListener) set.get("setOnBufferProgressListener")).onBufferProgress(progress);
    }

    /**
     * Calls the listener that PlayerImpl registered on the fake real player, passing a playback
     * position in ms.
     */
    private void position(long position) {
        ((RealPlayerListener) set.get("setRealPlayerListener")).onRealPlayerProgressUpdate(position);
    }

    @Test
    public void transitionsOutsideTheStatesThrowToTheErrorListener() {
        // Not yet initialized, the player is in STARTED, where play and release are refused.
        Player player = player(StreamMode.RADIO, false);
        player.play();
        player.release();
        assertEquals(PlayerState.STARTED, player.getPlayerState());
        // Each refused transition is reported with its from and to states, and the state stays
        // unchanged.
        assertEquals("Invalid transition from STARTED to state PLAYING", errors.get(0).getMessage());
        assertEquals("Invalid transition from STARTED to state RELEASED", errors.get(1).getMessage());
        // init decodes the token together with the radio token and offset 0, then starts
        // buffering.
        player.init(0, "st-1");
        assertEquals(PlayerState.READY, player.getPlayerState());
        assertTrue(calls.contains("decodeStreamToken [st-1, radio-token, 0]"));
        assertTrue(calls.contains("startBuffering"));
        player.pause();
        player.release();
        assertEquals(PlayerState.READY, player.getPlayerState());
        // pause and release from READY are refused as well, which brings the count to four.
        assertEquals(4, errors.size());
        player.stop();
        // release is accepted after stop, and it shuts the buffer manager down.
        player.release();
        assertEquals(PlayerState.RELEASED, player.getPlayerState());
        assertTrue(calls.contains("shutdown"));
        // RELEASED is final: even init is refused.
        player.init(0, "st-1");
        assertEquals(PlayerState.RELEASED, player.getPlayerState());
        assertEquals("Invalid transition from RELEASED to state INITIALIZING", errors.get(4).getMessage());
    }

    @Test
    public void playbackFollowsTheBuffer() {
        Player player = player(StreamMode.RADIO, true);
        // play with nothing buffered waits for data; 6% is already enough to start.
        player.play();
        assertEquals(PlayerState.WAITING_FOR_DATA, player.getPlayerState());
        buffer(6);
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        // 31% of 200000 ms is 62000 ms. Playback goes on at 50000 ms but waits at 52000 ms.
        buffer(31);
        position(50000);
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        position(52000);
        assertEquals(PlayerState.WAITING_FOR_DATA, player.getPlayerState());
        // Progress may not go down: 30 after 31 throws straight out of the listener.
        assertThrows(IllegalStateException.class, () -> buffer(30));
        buffer(100);
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        // A position past the 200000 ms duration completes playback.
        position(250000);
        assertEquals(PlayerState.PLAYBACK_COMPLETED, player.getPlayerState());
        // After completion, seek does not reach the real player.
        player.seek(0);
        assertFalse(calls.contains("seek [0]"));
        // Exactly one listening record is added for this playback.
        assertEquals(1, calls.stream().filter(c -> c.startsWith("addRecord")).count());
        assertEquals("[]", errors.toString());
    }

    @Test
    public void seekIsClampedToTheBuffer() {
        // In MOD mode seeking is allowed.
        Player player = player(StreamMode.MOD, true);
        assertTrue(player.isAllowedToSeek());
        // Nothing buffered yet: the target goes back to the start
        player.play();
        // With nothing buffered, a target of 50000 ms becomes 0.
        player.seek(50000);
        assertTrue(calls.contains("seek [0]"));
        calls.clear();
        buffer(50);
        player.play();
        // At 50%, which is 100000 ms of the track, a target of 190000 ms lands at 88000 ms and the
        // player stays PLAYING.
        player.seek(190000);
        assertTrue(calls.contains("seek [88000]"));
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        // A negative target becomes 0.
        player.seek(-5);
        assertTrue(calls.contains("seek [0]"));
        buffer(100);
        // Fully buffered, a target of 190000 ms becomes the 200000 ms end, which completes
        // playback.
        player.seek(190000);
        assertTrue(calls.contains("seek [200000]"));
        assertEquals(PlayerState.PLAYBACK_COMPLETED, player.getPlayerState());
        assertEquals("[]", errors.toString());
    }

    /** The states of the buffer download threads alive. */
    private static List<Thread.State> downloads() {
        // Collects the state of each thread whose stack runs HttpBufferManager$DownloadTask, so
        // the tests can see whether downloads are alive or parked.
        List<Thread.State> states = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("HttpBufferManager$DownloadTask"))) {
                states.add(thread.getState());
            }
        });
        return states;
    }

    @Test
    public void bufferingRetriesAFailedChunkAndEndsWhenStoppedWhilePaused() throws Exception {
        String url = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/stream/200101";
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] header = {10, 11, 12, 10};
        HttpClient client = new DefaultHttpClient();
        AtomicBoolean reset = new AtomicBoolean(true);
        // Throws an IOException on the first call to any method, then forwards every later call to
        // the real client, which simulates one reset connection.
        HttpClient failingOnce = (HttpClient) Proxy.newProxyInstance(HttpClient.class.getClassLoader(),
                new Class<?>[] {HttpClient.class}, (p, m, args) -> {
                    if (reset.getAndSet(false)) throw new IOException("connection reset");
                    return m.invoke(client, args);
                });
        BufferManager buffer = new HttpBufferManager(failingOnce, url, header, new File(cache, "retry.dz").getPath(), null);
        List<Object> events = new CopyOnWriteArrayList<>();
        buffer.setOnBufferErrorListener((e, progress) -> events.add(e));
        buffer.setOnBufferStateChangeListener((state, progress) -> events.add(state + "@" + progress));
        buffer.startBuffering();
        // Stops waiting either on full buffering or on the first reported error, so a failure
        // shows up in the assertion that follows.
        TestWait.until(() -> events.contains(BufferState.STOPPED + "@100.0") || events.stream().anyMatch(e -> e instanceof Exception), 10000);
        // Only the start and the end are reported: the failed request is retried without an error
        // event.
        assertEquals(Arrays.asList(BufferState.STARTED + "@0.0", BufferState.STOPPED + "@100.0"), events);
        // No download thread may outlive a finished buffer.
        TestWait.until(() -> downloads().isEmpty(), 5000);

        // A network checker that answers false makes buffering pause as soon as it starts.
        BufferManager offline = new HttpBufferManager(client, url, header, new File(cache, "paused.dz").getPath(),
                fake(NetworkChecker.class, "isNetworkAvailable", false));
        offline.startBuffering();
        assertEquals(BufferState.PAUSED, offline.getBufferState());
        // While paused, the single download thread sits in WAITING; after stopBuffering that
        // thread must be gone.
        TestWait.until(() -> downloads().equals(Arrays.asList(Thread.State.WAITING)), 5000);
        offline.stopBuffering();
        TestWait.until(() -> downloads().isEmpty(), 5000);
    }

    @Test
    public void authHeaderHasMarkersLengthAndDecryptableBody() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Constructed before the header is built, with the 16-character app id from which the key
        // below is derived; the object itself is not kept.
        new DeezerConnectImpl(app, "header-app-16chr");
        byte[] header = new AuthHeaderBuilder(app).createHeader(42, "st-42-0123456789abcdefgh");
        // The header starts with bytes 10, 11 and 12, and its fourth byte is 10 plus the body
        // length, so a 32-byte body gives 42.
        assertArrayEquals(new byte[] {10, 11, 12}, Arrays.copyOf(header, 3));
        assertEquals(header.length, 4 + (header[3] - 10));
        // 24-byte user id and 16-byte app id: the key mixes the user id's last 16 bytes with the reversed app id
        byte[] user = "st-42-0123456789abcdefgh".getBytes("UTF-8");
        byte[] appId = "header-app-16chr".getBytes("UTF-8");
        byte[] key = new byte[16];
        // Takes bytes 8 to 23 of the user id and XORs them with the app id read from its last byte
        // back to its first.
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (user[i + 8] ^ appId[15 - i]);
        }
        // "AES" alone uses the provider's default mode and padding.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        String text = new String(cipher.doFinal(Arrays.copyOfRange(header, 4, header.length)), "UTF-8");
        // The decrypted text must be a fixed prefix, the app id and then digits followed by a plus
        // sign, with the parts separated by colons.
        assertTrue(text, text.matches("3432:header-app-16chr:\\d+\\+"));
    }
}
