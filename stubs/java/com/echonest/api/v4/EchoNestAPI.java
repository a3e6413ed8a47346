// Stand-in for outside code (Echo Nest Java client, served by no registry): searches artists over HTTP
// at the Echo Nest API address and reads the JSON answer.
package com.echonest.api.v4;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EchoNestAPI {
    private static final String API = "http://developer.echonest.com/api/v4/";
    private final String key;

    public EchoNestAPI(String key) {
        this.key = key;
    }

    public List<Artist> searchArtists(String name) throws EchoNestException {
        try {
            JSONObject response = new JSONObject(get(API + "artist/search?api_key=" + URLEncoder.encode(key, "UTF-8")
                    + "&name=" + URLEncoder.encode(name, "UTF-8") + "&bucket=images&bucket=video&results=1"))
                    .getJSONObject("response");
            JSONObject status = response.getJSONObject("status");
            if (status.getInt("code") != 0) {
                throw new EchoNestException(status.optString("message"));
            }
            List<Artist> artists = new ArrayList<Artist>();
            JSONArray ja = response.getJSONArray("artists");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject a = ja.getJSONObject(i);
                List<Image> images = new ArrayList<Image>();
                JSONArray ji = a.optJSONArray("images");
                for (int j = 0; ji != null && j < ji.length(); j++) {
                    images.add(new Image(ji.getJSONObject(j).optString("url")));
                }
                List<Video> videos = new ArrayList<Video>();
                JSONArray jv = a.optJSONArray("video");
                for (int j = 0; jv != null && j < jv.length(); j++) {
                    JSONObject v = jv.getJSONObject(j);
                    videos.add(new Video(v.optString("title"), v.optString("url"), v.optString("image_url"), v.optString("site")));
                }
                artists.add(new Artist(images, videos));
            }
            return artists;
        } catch (EchoNestException e) {
            throw e;
        } catch (Exception e) {
            throw new EchoNestException(e);
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new EchoNestException("HTTP " + c.getResponseCode());
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
