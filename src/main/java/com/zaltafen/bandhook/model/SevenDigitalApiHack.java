/*
 * Fetches albums, album details and tracks from the 7digital web API and maps them onto the app's
 * Album and Track models. Each public call makes its own EasyHttpClient, receives XML and converts
 * it to JSON with org.json.XML before reading fields. Albums by artist name take two requests: the
 * name resolves to an artist id, then that id lists releases. Album details likewise need a second
 * request for the track list, using the artist name from the details response. JSON parse failures
 * give null results, except in formatTrack, which keeps a partly filled track.
 */
package com.zaltafen.bandhook.model;

import android.util.Log;

import com.zaltafen.bandhook.misc.EasyHttpClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class SevenDigitalApiHack {

    private static final String API_KEY = "YOUR_7DIGITAL_API_KEY";

    /**
     *
     * @param artistName
     * @param top if only top 1 results are required
     * @return
     */
    public List<Album> getAlbumsByArtistName(String artistName, boolean top) {
        List<Album> result = null;

        EasyHttpClient ehc = new EasyHttpClient();

        int artistId = getArtistId(artistName, ehc);
        JSONArray data;

        if (artistId != -1) {
            data = queryRawAlbums(artistId, ehc, top);

            if (data != null && data.length() > 0) {
                try{
                    result = new ArrayList<Album>();
                    for ( int i = 0; i < data.length(); i++ )
                    {
                        JSONObject entry;
                        entry = data.getJSONObject(i);
                        result.add(transformToModel( entry ));
                    }
                }
                catch ( JSONException e )
                {
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Builds an Album from a release object, and any missing field makes the whole result null.
     * The title gets the year appended, e.g. title Example with year 2004 becomes Example (2004),
     * and the image URL has its _50. part swapped for _200.
     */
    private Album transformToModel( JSONObject rawAlbum )
    {
        Album result = new Album();
        try
        {
            result.setId( rawAlbum.getInt("id") );
            result.setYear( rawAlbum.getInt("year") );
            result.setTitle(rawAlbum.getString("title") + " (" + result.getYear() + ")");
            result.setThumbnailUrl(rawAlbum.getString("image").replace("_50.", "_200."));
            result.setLabel( rawAlbum.getJSONObject("label").getString("name") );
            result.setDuration(rawAlbum.getInt("duration"));
            result.setReleaseDate(rawAlbum.getString("releaseDate"));

            result.setApiSource(DbApi.SEVEN_DIGITAL);
        }
        catch ( JSONException e )
        {
            result = null;
        }

        return result;
    }

    /**
     * Resolves a name, URL-encoded as UTF-8, to the first artist the browse request returns; any
     * exception, network or parsing, is logged and leaves -1, which getAlbumsByArtistName treats
     * as not found.
     */
    private int getArtistId(String artistName, EasyHttpClient ehc) {
        int artistId = -1;
        String url;
        String data;

        try {
            url = String.format("http://api.7digital.com/1.2/artist/browse?letter=%s&oauth_consumer_key=%s",
                    URLEncoder.encode(artistName, "utf-8"),  API_KEY);

            data = ehc.get( url, false );

            JSONObject json = XML.toJSONObject( data );
            JSONObject aritstsWrap = json.getJSONObject("response").getJSONObject("artists");

            JSONObject artist;
            // A single match comes as an object, several as an array
            if ( aritstsWrap.optJSONObject("artist") != null ) {
                artist =  aritstsWrap.getJSONObject("artist");
            }
            else {
                artist = aritstsWrap.getJSONArray("artist").getJSONObject(0);
            }

            artistId = artist.getInt("id");
        }
        catch ( Exception e ) {
            Log.e("SevenDigitalApiHack", "Error parsing response", e);
        }

        return artistId;
    }

    private JSONArray queryRawAlbums(int artistId, EasyHttpClient ehc, boolean top) {
        String data;
        String url = String.format("http://api.7digital.com/1.2/artist/releases?artistid=%s&oauth_consumer_key=%s",
                artistId, API_KEY);
        // top appends pageSize=1 so only one release is returned.
        if (top){
            url += "&pageSize=1";
        }

        data = ehc.get(url, false);
        JSONArray result;

        try {
            JSONObject json = org.json.XML.toJSONObject(data);
            JSONObject releases = json.getJSONObject("response").getJSONObject("tracks")
                    .getJSONObject("releases");
            // A single release (pageSize=1) comes as an object, several as an array
            result = releases.optJSONArray("release");
            // With a single release optJSONArray gives null, so that object is wrapped in a
            // one-element array and callers always get an array.
            if (result == null) {
                result = new JSONArray().put(releases.getJSONObject("release"));
            }
        }
        catch ( JSONException e ) {
            result = null;
        }

        return result;
    }

    /**
     * totalItems decides the shape: 1 means a single track object, more means an array, and 0
     * returns null. Every track shares one Artist that carries only the given name.
     */
    public List<Track> getTracksById(long albId, String artistName)
    {
        List<Track> result = null;
        EasyHttpClient ehc = new EasyHttpClient();

        String data;
        String url = String.format("http://api.7digital.com/1.2/release/tracks?releaseid=%d&oauth_consumer_key=%s",
                albId, API_KEY);

        data = ehc.get( url, false );

        try{
            JSONObject json = org.json.XML.toJSONObject( data );
            JSONObject tracks =  json.getJSONObject("response").getJSONObject("tracks");

            int count =  tracks.getInt("totalItems");

            if (count > 0 ){
                result = new ArrayList<Track>();

                JSONObject trackObject;
                Artist artist = new Artist();
                artist.setName(artistName);
                if (count == 1) {
                    trackObject = tracks.getJSONObject("track");
                    result.add(formatTrack(trackObject));
                    result.get(0).setArtist(artist);
                }
                else {
                    JSONArray trackArray = tracks.getJSONArray("track");
                    for (int i = 0; i < trackArray.length(); i++) {
                        trackObject = trackArray.getJSONObject(i);
                        Track track = formatTrack(trackObject);
                        track.setArtist(artist);
                        result.add(track);
                    }
                }
            }
        }
        catch ( JSONException e) {
            result = null;
        }

        return result;
    }

    /**
     * Fills fields in order; a missing field stops the filling and the track is returned with only
     * the fields set before it. The preview URL is built from the parsed id.
     */
    private Track formatTrack(JSONObject trackObject) {
        Track track = new Track();

        try {
            track.setId(trackObject.getInt("id"));
            track.setTitle(trackObject.getString("title"));
            track.setDuration(trackObject.getInt("duration"));
            track.setNumber(trackObject.getInt("trackNumber"));
            track.setLink(trackObject.getString("url"));
            track.setPreview(String.format("http://api.7digital.com/1.2/track/preview?trackid=%d&oauth_consumer_key=%s", track.getId(), API_KEY));
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return track;
    }

    /**
     * Reads release details into an Album, then makes a second request for its tracks using the
     * artist name found in the details; a missing artist name makes the whole result null.
     */
    public Album getAlbumInfo(long albId) {
        Album result;
        EasyHttpClient ehc = new EasyHttpClient();

        String data;
        String url = String.format("http://api.7digital.com/1.2/release/details?releaseid=%d&oauth_consumer_key=%s",
                albId, API_KEY);

        data = ehc.get( url, false );

        try{
            JSONObject json = org.json.XML.toJSONObject( data );
            JSONObject detailObj =  json.getJSONObject("response");
            result = transformToModel(detailObj);
            // Null when the details lack a field that the album needs
            if (result != null) {
                List<Track> tracks = getTracksById(albId, detailObj.getJSONObject("artist").getString("name"));

                result.setListTrack(tracks);
            }
        }
        catch ( JSONException e ) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
