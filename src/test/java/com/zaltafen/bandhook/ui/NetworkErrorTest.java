package com.zaltafen.bandhook.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.TestWait;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With the web services unreachable, a search shows the network-error Crouton, not a crash. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {

    @Test
    public void searchWithoutServerShowsNetworkError() throws Exception {
        String port = System.getProperty("http.proxyPort");
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            BrowseJobsTest.search(main, "moon");
            String error = main.getString(R.string.network_error);
            TestWait.until(() -> shows(main.getWindow().getDecorView(), error), 15000);
            assertTrue(main.findViewById(R.id.content).getVisibility() != View.VISIBLE);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
