/*
 * Checks a DeezerConnectImpl against requests run under Robolectric. A known artist answers with
 * its id, and an unknown one fails with a data error that is not an OAuth error. A user request
 * fails with an OAuth error, both in the synchronous form and through the asynchronous listener.
 */
package com.garlemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltafen.bandhook.TestWait;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeezerConnectImplTest {

    /**
     * Returns the DeezerError thrown by the request, or null when the request succeeds; an
     * IOException passes through and fails the test.
     */
    private static DeezerError error(DeezerConnect connect, String path) throws IOException {
        try {
            connect.requestSync(new DeezerRequest(path));
        } catch (DeezerError e) {
            return e;
        }
        return null;
    }

    @Test
    public void answersAndMapsErrors() throws Exception {
        DeezerConnect connect = new DeezerConnectImpl(RuntimeEnvironment.getApplication(), "test-app");
        assertEquals(101, new JSONObject(connect.requestSync(new DeezerRequest("artist/101"))).getLong("id"));
        DeezerError data = error(connect, "artist/999999");
        assertEquals("DataException", data.getErrorType());
        assertFalse(data instanceof OAuthException);
        assertTrue(error(connect, "/user/me") instanceof OAuthException);

        // The asynchronous form answers the same error through the listener.
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        connect.requestAsync(new DeezerRequest("/user/me"), new RequestListener() {
            public void onComplete(String response, Object id) { answer.set(response); }
            public void onIOException(IOException e, Object id) { answer.set(e); }
            public void onMalformedURLException(MalformedURLException e, Object id) { answer.set(e); }
            public void onDeezerError(DeezerError e, Object id) { answer.set(e); }
            public void onOAuthException(OAuthException e, Object id) { answer.set(e); }
        });
        // Waits, with a limit of 10000, until any listener method has stored an answer, before the
        // answer's type is checked.
        TestWait.until(() -> answer.get() != null, 10000);
        assertTrue(answer.get() instanceof OAuthException);
        // The connection must also hand out a radio token after these requests.
        assertNotNull(connect.getRadioToken());
    }
}
