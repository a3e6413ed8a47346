/*
 * Checks that a message sent by one live client reaches a second client on the same token, through
 * the server at the port given by the standin.port system property. Events are collected in a
 * copy-on-write list, because the receiver's listener runs off the test thread.
 */
package com.garlemex.sdk.live.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class LiveChannelTest {

    @Test
    public void messageOfOneClientReachesTheOther() throws Exception {
        String base = "http://127.0.0.1:" + System.getProperty("standin.port") + "/live/";
        // Making the token unique per run with nanoTime keeps this channel apart from other
        // clients of the same server.
        String token = "live-" + System.nanoTime();
        LiveManagerImpl sender = new LiveManagerImpl(base, token, 2000);
        LiveManagerImpl receiver = new LiveManagerImpl(base, token, 2000);
        final List<LiveEvent> events = new CopyOnWriteArrayList<LiveEvent>();
        receiver.addListener(new LiveEventListener() {
            public void onEvent(LiveEvent event) { events.add(event); }
            public void onClose() { }
        });
        try {
            // The receiver may not poll yet when the first message goes: send until one arrives.
            for (int i = 0; i < 10 && events.isEmpty(); i++) {
                sender.sendMessage("hello");
                Thread.sleep(1000);
            }
            assertFalse(events.isEmpty());
            LiveEvent event = events.get(0);
            assertEquals("hello", event.getMessage());
            // The event's current time and message time must lie within 10 of each other.
            assertTrue(Math.abs(event.getCurrentTime() - event.getMessageTime()) <= 10);
        } finally {
            // Both clients are stopped in finally, even when an assertion fails.
            sender.stop();
            receiver.stop();
        }
    }
}
