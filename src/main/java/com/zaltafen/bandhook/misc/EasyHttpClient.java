package com.zaltafen.bandhook.misc;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EasyHttpClient {

    /**
     * GETs the URL and returns the body as text. On a network error it returns an empty string,
     * which the XML readers see as a document without the expected elements.
     *
     * @param useCaches whether a cached answer may be used
     */
    public String get(String url, boolean useCaches) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(useCaches);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("EasyHttpClient", "Error requesting " + url, e);
            return "";
        }
    }
}
