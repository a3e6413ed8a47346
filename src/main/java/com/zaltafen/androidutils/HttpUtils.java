package com.zaltafen.androidutils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Asks for the URL without following redirects. Returns the Location target, or the URL itself
     * when the answer is not a redirect.
     */
    public static String getRedirectedUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            return location != null ? location : url;
        } finally {
            connection.disconnect();
        }
    }
}
