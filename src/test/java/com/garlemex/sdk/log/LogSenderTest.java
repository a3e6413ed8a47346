/*
 * Checks that LogSender sends a listening record again after a failed try. It also checks that the
 * track parameter it sends decodes, as the server decodes it, to the record's fields. The
 * overridden requestSync fails the first log/listen call. After that it stores the track parameter
 * and the server's answer as a pair in sent.
 */
package com.garlemex.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlemex.sdk.DeezerConnectImpl;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.player.impl.TrackStreamResolver.StreamMode;
import com.zaltafen.bandhook.TestWait;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {

    @Test
    public void sendsRecordEncodedWithRadioToken() throws Exception {
        final List<String> sent = new CopyOnWriteArrayList<String>();
        final AtomicBoolean offline = new AtomicBoolean(true);
        DeezerConnectImpl connect = new DeezerConnectImpl(RuntimeEnvironment.getApplication(), "log-app") {
            @Override
            public String requestSync(DeezerRequest request) throws IOException, DeezerError {
                // The first try finds the device offline: the record is sent again.
                if (request.getPath().equals("log/listen") && offline.getAndSet(false)) {
                    throw new IOException("offline");
                }
                String answer = super.requestSync(request);
                if (request.getPath().equals("log/listen")) {
                    sent.add(request.getParams().getString("track"));
                    sent.add(answer);
                }
                return answer;
            }
        };
        LogSender sender = new LogSender(connect);
        sender.start();
        sender.addRecord(new LogRecord(3, StreamMode.RADIO, false));
        // Two entries mean one successful send: the track parameter is at index 0 and the answer
        // at index 1.
        TestWait.until(() -> sent.size() == 2, 10000);
        sender.shutdown();
        assertTrue(new JSONObject(sent.get(1)).getBoolean("result"));

        // Decoded as the server does: hexadecimal, then XOR with the radio token of the app.
        String hex = sent.get(0);
        String token = connect.getRadioToken();
        StringBuilder record = new StringBuilder();
        // Each pair of hex digits gives one byte, which is XORed with the radio token's character
        // at the same index. So 10 hex digits give the 5 characters of 3|1|0.
        for (int i = 0; i < hex.length() / 2; i++) {
            record.append((char) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ token.charAt(i)));
        }
        assertEquals("3|1|0", record.toString());
    }
}
