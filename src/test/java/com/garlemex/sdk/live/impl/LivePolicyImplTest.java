/*
 * Tests the limitation policy against a fake live manager and a fake connect, so no network is
 * used. The fake manager records each sent message and keeps the listener the policy registers.
 * That lets the test push events and a close as if they came from the channel. The first test
 * checks the message reportPlay sends and which incoming events count as a limitation. The second
 * checks that a failed user lookup leaves no thread blocked.
 */
package com.garlemex.sdk.live.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.RequestListener;
import com.garlemex.sdk.live.LiveManager;
import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LivePolicyListener;
import com.zaltafen.bandhook.TestWait;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivePolicyImplTest {

    /**
     * Builds a LIMITATION/PLAY message as another client would send it, with the given user id,
     * the given UNIQID and song id 42.
     */
    private static String play(long userId, String uniqId) {
        return "{\"APP\":\"LIMITATION\",\"ACTION\":\"PLAY\",\"VALUE\":{\"USER_ID\":" + userId
                + ",\"UNIQID\":\"" + uniqId + "\",\"SNG_ID\":42}}";
    }

    @Test
    public void limitationOnlyForAnotherClientOfTheSameUser() throws Exception {
        final List<String> sent = new CopyOnWriteArrayList<String>();
        final AtomicReference<LiveEventListener> channel = new AtomicReference<LiveEventListener>();
        // Keeps the listener from addListener in channel and each sent message in sent, so the
        // test can both inspect output and inject events.
        final LiveManager manager = new LiveManager() {
            public void stop() { }
            public void addListener(LiveEventListener listener) { channel.set(listener); }
            public void sendMessage(String message) { sent.add(message); }
        };
        DeezerConnect connect = new DeezerConnect() {
            public String requestSync(DeezerRequest request) { return null; }
            public void requestAsync(DeezerRequest request, RequestListener listener) {
                // Answers every async request at once with id 7, which the policy puts into its
                // messages as USER_ID.
                listener.onComplete("{\"id\":\"7\"}", null);
            }
            public String getAccessToken() { return "access"; }
            public String getRadioToken() { return null; }
            public String getAppId() { return null; }
        };
        LivePolicyImpl policy = new LivePolicyImpl((token, userId) -> manager, connect);
        final List<String> calls = new CopyOnWriteArrayList<String>();
        policy.addListener(new LivePolicyListener() {
            public void onStreamLimitation() { calls.add("limitation"); }
            public void onAuthError() { calls.add("auth"); }
        });
        policy.reportPlay(42);
        // The message goes out asynchronously, so the test waits until exactly one has been sent.
        TestWait.until(() -> sent.size() == 1, 5000);
        assertEquals(7, new JSONObject(sent.get(0)).getJSONObject("VALUE").getLong("USER_ID"));

        // The policy's own message does not trigger, and neither does user 8. For user 7 with
        // UNIQID 1 the two times must differ by at most 10: 100 and 89 (a gap of 11) stays false,
        // while 100 and 90 (a gap of 10) is true.
        assertFalse(policy.isLimitationTriggered(new LiveEvent(sent.get(0), 100, 100)));
        assertFalse(policy.isLimitationTriggered(new LiveEvent(play(8, "1"), 100, 100)));
        assertFalse(policy.isLimitationTriggered(new LiveEvent(play(7, "1"), 100, 89)));
        assertTrue(policy.isLimitationTriggered(new LiveEvent(play(7, "1"), 100, 90)));

        // Through the channel: a limitation event, then the channel closing.
        policy.start2();
        TestWait.until(() -> channel.get() != null, 5000);
        // Of the three events pushed here exactly one limitation call may result, and the close
        // that follows must give one auth call, in that order.
        channel.get().onEvent(new LiveEvent("{\"APP\":\"LIMITATION\",\"ACTION\":\"PLAY\",\"VALUE\":{\"UNIQID\":\"1\"}}", 100, 100));
        channel.get().onEvent(new LiveEvent(play(8, "1"), 100, 100));
        channel.get().onEvent(new LiveEvent(play(7, "1"), 100, 100));
        channel.get().onClose();
        assertEquals(Arrays.asList("limitation", "auth"), calls);
    }

    @Test
    public void failedUserInfoLeavesNoThreadWaitingForTheUserId() {
        DeezerConnect offline = new DeezerConnect() {
            public String requestSync(DeezerRequest request) { return null; }
            public void requestAsync(DeezerRequest request, RequestListener listener) {
                // Every request fails with an IOException, so the user id never arrives.
                listener.onIOException(new IOException("offline"), null);
            }
            public String getAccessToken() { return "access"; }
            public String getRadioToken() { return null; }
            public String getAppId() { return null; }
        };
        LivePolicyImpl policy = new LivePolicyImpl((token, userId) -> null, offline);
        policy.reportPlay(42);
        policy.start2();
        // Waits, for at most 5000 ms, until no live thread has a frame in a method named
        // waitForUserId.
        TestWait.until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("waitForUserId"))), 5000);
    }
}
