/*
 * Gathers artist, album, image and video data from several web services and keeps the user's
 * favourite artists in SharedPreferences. init must run before singleton returns an instance,
 * because init builds the Deezer, Echo Nest and Last.fm clients that every query method here
 * shares. Related artists come from Deezer first and fall back to Last.fm by name, while
 * discographies fall back from Deezer to SevenDigitalApiHack by name. Albums carry a source tag
 * set here, and getAlbumInfo reads that tag to choose which service to ask for details. Favourites
 * are stored as one Gson JSON list that each change reads, edits and writes back whole.
 */
package com.zaltafen.bandhook.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerConnectImpl;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.DeezerRequest;
import com.echonest.api.v4.EchoNestAPI;
import com.echonest.api.v4.EchoNestException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zaltafen.androidutils.ContextManager;
import com.zaltafen.androidutils.StringUtils;
import com.zaltafen.bandhook.Constants;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.model.io.DeezerDataReader;
import com.zaltafen.bandhook.model.io.ListDeezerDataReader;

import de.umass.lastfm.Caller;
import de.umass.lastfm.cache.FileSystemCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DbApi {

    private static final String TAG = DbApi.class.getSimpleName();

    /**
     * Origin tags stamped on models so later calls know which service produced them; Deezer albums
     * are tagged ECHONEST, the value getAlbumInfo treats as its Deezer path, and 7digital albums
     * are tagged SEVEN_DIGITAL.
     */
    private static final int LAST_FM = 2;
    public static final int DEEZER = 3;
    public static final int SEVEN_DIGITAL = 1;
    public static final int ECHONEST = 0;

    private static final boolean FORCE_SEVEN_DIGITAL = false;

    /**
     * Shared instance, null until init runs; singleton returns it as is.
     */
    private static DbApi mApi;
    private EchoNestAPI mEchonestAPI;
    private DeezerConnect mDeezerAPI;

    /**
     * Private preferences file holding the favourites JSON list and the automatic favourite id.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Only the first call has an effect; later calls keep the clients and preferences built from
     * the first context. The Last.fm Caller is process-wide, so its file cache under cacheDir
     * serves every Last.fm lookup made here.
     */
    public static void init(Context context, File cacheDir){
        if (mApi == null) {
            mApi = new DbApi();
            Caller.getInstance().setCache(new FileSystemCache(cacheDir));
            Caller.getInstance().setUserAgent("tst");
            mApi.mEchonestAPI = new EchoNestAPI("YOUR_ECHONEST_API_KEY");
            mApi.mSharedPreferences = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
            mApi.mDeezerAPI = new DeezerConnectImpl(context, "YOUR_DEEZER_APP_ID");
        }
    }

    /**
     * Returns null if init has not been called yet.
     */
    public static DbApi singleton(){
        return mApi;
    }

    /**
     * @return list of related or null
     * @throws IOException
     */
    public List<Artist> getRelatedArtists(long id, String name, int numRelated, boolean randomize) throws IOException {

            List<Artist> res = null;
            // An id of -1, which getRandomFavourite yields when nothing is stored, skips every
            // lookup and returns null.
            if (id != -1) {

                // Query Deezer
                List<Artist> deezerList = getRecommendedArtistsFromDeezer(id, numRelated, randomize);
                if (deezerList != null) {
                    res = deezerList;
                }
                // If Deezer yielded no results from the given ID, try Last.fm
                else {
                    // Get artist name if we don't have it
                    if (name == null) {
                        // The Deezer artist lookup supplies the name Last.fm needs; if it also
                        // fails, name stays null and the result stays null.
                        Artist artist = getArtistById(id);
                        if (artist != null) {
                            name = artist.getName();
                        }
                    }
                    if (name != null) {
                        List<Artist> lastFmList = getRelatedArtistsFromLastFM(name, numRelated);
                        if (lastFmList != null) {
                            res = lastFmList;
                        }
                    }
                }

            }
            return res;
    }

    /**
     * Fetches one Deezer artist by id; Deezer errors are logged and any other exception is
     * swallowed, so callers only ever see null on failure.
     */
    private Artist getArtistById(long id) {
        DeezerRequest getArtistFromDeezerRequest = new DeezerRequest("artist/" + id);
        Artist artist = null;
        try {
            String resp = mDeezerAPI.requestSync(getArtistFromDeezerRequest);
            if (!StringUtils.isNullOrEmpty(resp)) {
                DeezerDataReader<Artist> reader = new DeezerDataReader<Artist>(Artist.class);
                artist = reader.read(resp);
            }
        } catch (DeezerError deezerError) {
            Log.e(TAG, "Deezer Error: " + deezerError.getErrorType());
        } catch (Exception e) {
        }
        return artist;
    }

    /**
     * Last.fm lookup by name: the whole similar list is walked but only the first numRelated
     * entries are converted, e.g. 50 similar artists with numRelated 10 gives 10. An unknown name
     * or an empty result returns null so the caller can tell it apart from success.
     */
    private List<Artist> getRelatedArtistsFromLastFM(String name, int numRelated) {
        String key = "YOUR_LASTFM_API_KEY";
        de.umass.lastfm.Artist artist = de.umass.lastfm.Artist.getInfo(name, key);
        if (artist == null) {
            // Last.fm doesn't know the name
            return null;
        }
        Collection<de.umass.lastfm.Artist> col = artist.getSimilar();
        List<Artist> bList = new ArrayList<Artist>();
        for (de.umass.lastfm.Artist a : col) {
            if (bList.size() < numRelated) {
                Artist artistModel = new Artist(a);
                //mark origin API for future use
                artistModel.setOriginApi(LAST_FM);
                bList.add(artistModel);
            }
        }
        return bList.size() == 0 ? null : bList;
    }

    /**
     * Deezer related artists for an id; a Deezer error leaves the list null, and a null or empty
     * list both return null.
     */
    private List<Artist> getRecommendedArtistsFromDeezer(long id, int numRelated, boolean randomize) throws IOException {
        DeezerRequest relatedRequest = new DeezerRequest("artist/"+id+"/related");
        List<Artist> lList = null;
        try {
            String resp = mDeezerAPI.requestSync(relatedRequest);
            if (!StringUtils.isNullOrEmpty(resp)) {
                ListDeezerDataReader<Artist> reader = new ListDeezerDataReader<Artist>(Artist.class);
                lList = reader.readList(resp);
            }
        } catch (DeezerError deezerError){
            Log.e(TAG, "Deezer Error: " + deezerError.getErrorType());
        }

        if (lList == null || lList.size() == 0){
            return null;
        }

        // Shuffling before the cut makes each randomized call pick a different subset instead of
        // always the top entries.
        if (randomize){
            Collections.shuffle(lList, new Random(System.currentTimeMillis()));
        }

        // Caps the result at numRelated: 25 results with numRelated 10 returns indices 0 to 9,
        // while 6 results returns all 6. The sublist is a view backed by the parsed list.
        return lList.subList(0, numRelated > lList.size() ? lList.size() : numRelated);
    }

    /**
     * TODO hack: query for random favourtie
     *
     * @return
     * @throws IOException
     */
    public List<Artist> getRecommended() throws IOException {
        //get random fav
        long favId = getRandomFavourite();

        // Randomize is on so repeated home-screen loads vary even when the same favourite is
        // picked.
        List<Artist> result = getRelatedArtists(favId, null, Constants.NUM_RECOMMENDED_HOME, true);
        if (result == null || result.size() == 0){
            result = null;
        }

        return result;
    }

    /**
     * Searches through Deezer autocomplete and keeps only artists from its response.
     */
    public List<Artist> getSearchResults(String toSearch) throws IOException {
        List<Artist> aList = null;

        // TODO: Localize
        if (toSearch != null) {
            try {
                Bundle params = new Bundle();
                params.putString("q", toSearch);
                DeezerRequest autoCompleteRequest = new DeezerRequest("search/autocomplete", params);
                try {

                    String artistsResponse = mDeezerAPI.requestSync(autoCompleteRequest);
                    JSONObject artistsObj = new JSONObject(artistsResponse).getJSONObject("artists");
                    if (!StringUtils.isNullOrEmpty(artistsResponse)) {
                        ListDeezerDataReader<Artist> reader = new ListDeezerDataReader<Artist>(Artist.class);
                        // Only the artists section of the autocomplete response is handed to the
                        // list reader.
                        aList = reader.readList(artistsObj.toString());
                    }
                } catch (DeezerError deezerError) {
                    Log.e(TAG, "Deezer Error: " + deezerError.getErrorType());
                } catch (JSONException j){
                    Log.e(TAG, "Response parsing error", j);
                }
            } catch (NullPointerException npe){
                Log.e(TAG, "Error retrieving search results", npe);
            }
        }

        // Empty results become null, and longer ones are cut to NUM_RECOMMENDED_HOME, the same cap
        // the home screen uses.
        if (aList != null && aList.size() != 0) {
            if (aList.size() > Constants.NUM_RECOMMENDED_HOME){
                aList = aList.subList(0, Constants.NUM_RECOMMENDED_HOME);
            }
        } else {
            aList = null;
        }
        return aList;
    }

    /**
     * Parses the stored JSON into a new list on every call, or returns a new empty list when
     * nothing is saved; callers edit that list and pass it to saveFavourites to persist the
     * change.
     */
    public ArrayList<Artist> getFavourites(){
        //saved list of favourites
        String jSonFavouriteList = mSharedPreferences.getString("favourite_list_preference", null);
        ArrayList<Artist> favouriteList;
        if (jSonFavouriteList != null){
            Type artistList = new TypeToken<ArrayList<Artist>>(){}.getType();
            Gson gson = new Gson();
            favouriteList = gson.fromJson(jSonFavouriteList, artistList);
        } else {
            favouriteList = new ArrayList<Artist>();
        }
        return favouriteList;
    }

    /**
     * Picks a random saved favourite's id; with no saved favourites it falls back to the id from
     * setAutomaticFavourite, and to -1 when that was never set.
     */
    private long getRandomFavourite() {
        List<Artist> favList = getFavourites();
        long periFavouriteId;
        if (favList != null && favList.size() != 0) {
            Random rand = new Random(System.currentTimeMillis());
            int i = rand.nextInt(favList.size());
            periFavouriteId = favList.get(i).getId();
        } else {
            periFavouriteId = mSharedPreferences.getLong("favourite_preference", -1);
        }
        return periFavouriteId;
    }

    /**
     * Matches by name, not id, so two artists sharing a name count as the same favourite; every
     * stored entry needs a non-null name for the comparison.
     */
    public boolean isFavourite(Artist artist){
        List<Artist> list = getFavourites();
        if (list != null){
            for (Artist a : list){
                if (a.getName().equals(artist.getName())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores a fallback id that getRandomFavourite uses only when the favourites list is empty;
     * commit writes synchronously.
     */
    public void setAutomaticFavourite(long id){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("favourite_preference", id).commit();
    }

    /**
     * Last.fm info in the device's default locale; a null name or an unknown artist returns null.
     */
    public Artist getArtistInfo(String artistName) {
        de.umass.lastfm.Artist artist = null;

        if (artistName != null) {
            artist = de.umass.lastfm.Artist.getInfo(artistName, Locale.getDefault(), null, "YOUR_LASTFM_API_KEY");
        }
        return artist != null ? new Artist(artist) : null;
    }

    /**
     * Shortcut
     * @param id
     * @param name for 7Digital fallback
     * @return
     */
    public List<Album> getDiscography(long id, String name){
        return getDiscography(id, name, false);
    }

    /**
     * With first set, both sources are asked for a single album. Deezer is queried by id and
     * 7digital by name, so name must be usable whenever Deezer returns nothing.
     */
    public List<Album> getDiscography(long id, String name, boolean first){
        //first query the default source (deezer)
        List<Album> res = getAlbumsWithDeezer(id, first);
        //if default source fails, try the fallback of 7digital
        if (res == null || res.size() == 0){
            SevenDigitalApiHack seven = new SevenDigitalApiHack();
            res = seven.getAlbumsByArtistName(name, first);
        }
        return res;
    }

    private List<Album> getAlbumsWithDeezer(long id, boolean first){
        Bundle p = null;
        // nb_items=1 limits the Deezer response to one album when only the first is wanted.
        if (first){
            p = new Bundle();
            p.putString("nb_items", "1");
        }
        DeezerRequest albumRequest = new DeezerRequest("artist/"+id+"/albums", p);
        try {
            String resp = mDeezerAPI.requestSync(albumRequest);
            if (!StringUtils.isNullOrEmpty(resp)) {
                ListDeezerDataReader<Album> reader = new ListDeezerDataReader<Album>(Album.class);
                List<Album> albums = reader.readList(resp);

                if (albums == null || albums.size() <= 0) {
                    return null;
                }

                // Newest first: comparing a1 from 1999 with a2 from 2005 returns 2005 - 1999 = 6,
                // which places the 2005 album ahead.
                Collections.sort(albums, new Comparator<Album>() {
                    @Override
                    public int compare(Album a1, Album a2) {
                        return a2.getYear() - a1.getYear();
                    }
                });
                if (albums.size() > 0) {
                    for (Album a : albums){
                        // The ECHONEST tag is what getAlbumInfo checks to fetch these albums'
                        // details back from Deezer.
                        a.setApiSource(ECHONEST);
                    }
                    return albums;
                } else {
                    return null;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Deezer IOException", e);
        } catch (DeezerError deezerError){
            Log.e(TAG, "Deezer Error: " + deezerError.getErrorType());
        }
        return null;
    }


    /**
     * Uses the first Echo Nest search match for the name; no match, a service error or any other
     * exception yields null. Images without a URL are skipped, so the list can end up empty rather
     * than null.
     */
    public List<Image> getImages(String name) {
        List<Image> imageList = null;
        try {
            com.echonest.api.v4.Artist artist = getEchonestArtist(name);
            List<com.echonest.api.v4.Image> eImageList = artist.getImages();
            if (eImageList == null || eImageList.size() == 0) {
                imageList = null;
            } else {
                imageList = new ArrayList<Image>();
                for (com.echonest.api.v4.Image i : eImageList) {
                    if (i.getURL() == null || i.getURL().equals("")) {
                        continue;
                    }
                    imageList.add(new Image(i));
                }
            }
        } catch (Exception e) {
            imageList = null;
        }
        return imageList;
    }

    /**
     * Takes the top search hit; an empty hit list throws IndexOutOfBoundsException, which both
     * callers' catch blocks turn into null.
     */
    private com.echonest.api.v4.Artist getEchonestArtist(String name) throws EchoNestException {
        List<com.echonest.api.v4.Artist> lEchonestArtist = mEchonestAPI.searchArtists(name);
        return lEchonestArtist.get(0);
    }

    /**
     * Keeps only videos whose site, in lower case, is youtube.com; if any remain, a final entry
     * linking to a YouTube search for the name is appended. No match or any failure returns null.
     */
    public List<Video> getVideos(String name) {
        List<Video> videoList = null;
        try {
            com.echonest.api.v4.Artist EchonestArtist = getEchonestArtist(name);
            List<com.echonest.api.v4.Video> eVideoList = EchonestArtist.getVideos();
            if (eVideoList == null || eVideoList.size() == 0) {
                videoList = null;
            } else {
                videoList = new ArrayList<Video>();
                for (com.echonest.api.v4.Video v : eVideoList) {
                    String site = v.getSite().toString().toLowerCase();
                    if (site.equals("youtube.com")) {
                        videoList.add(new Video(v));
                    }
                }
                if (videoList.size() == 0) {
                    videoList = null;
                } else {
                    // The name is URL-encoded as UTF-8 so spaces and symbols survive in the search
                    // query.
                    Video v = new Video(ContextManager.get().getString(R.string.more_on_youtube, name), "http://www.youtube.com/results?search_query=" + URLEncoder.encode(name, "UTF-8"), "assets://youtube_logo.jpg");
                    videoList.add(v);
                }
            }
        } catch (Exception ex) {
            videoList = null;
        }

        return videoList;
    }

    /**
     * status is the album's origin tag: ECHONEST sends the request to Deezer, any other value to
     * 7digital.
     */
    public Album getAlbumInfo(long album_id, int status) throws IOException{
        Album album = null;
        if (status == ECHONEST){
            Bundle p = new Bundle();
            // inc=tracks is sent so the track list arrives in the same Deezer response.
            p.putString("inc", "tracks");
            DeezerRequest albumRequest = new DeezerRequest("album/"+album_id, p);
            try {
                String resp = mDeezerAPI.requestSync(albumRequest);
                if (resp != null) {
                    Gson gson = new Gson();

                    JsonParser parser = new JsonParser();
                    JsonObject obj = parser.parse(resp).getAsJsonObject();

                    album = gson.fromJson(obj, Album.class);
                    album.setApiSource(status);

                    // Tracks sit under tracks.data; each gets its 1-based position as its number,
                    // so the third element becomes track 3.
                    JsonArray jsonTracks = obj.get("tracks").getAsJsonObject().get("data").getAsJsonArray();
                    List<Track> tracks = new ArrayList<Track>();
                    for (int i = 0; i < jsonTracks.size(); i++){
                        JsonElement elem = jsonTracks.get(i);
                        Track track = gson.fromJson(elem, Track.class);
                        track.setNumber(i + 1);
                        tracks.add(track);
                    }

                    album.setListTrack(tracks);
                }
            } catch (DeezerError deezerError){
                Log.e(TAG, "Deezer Error: " + deezerError.getErrorType());
            }
        } else {
            SevenDigitalApiHack seven = new SevenDigitalApiHack();
            album = seven.getAlbumInfo(album_id);
        }
        return album;
    }

    /**
     * Toggles on a background thread because each toggle reads and commits preferences; the
     * membership check and the change run in the same task.
     */
    public void switchFavourite(final Artist artist) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (isFavourite(artist)) {
                    removeFavourite(artist);
                } else {
                    addFavourite(artist);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Removes only the first entry with the same name; returning right after the removal stops the
     * for-each from going on over the altered list, which would throw
     * ConcurrentModificationException.
     */
    private void removeFavourite(Artist artist){
        ArrayList<Artist> list = getFavourites();
        if (list != null){
            for (Artist a : list){
                if (a.getName().equals(artist.getName()))
                {
                    list.remove(a);
                    saveFavourites(list);
                    return;
                }
            }

        }
    }

    /**
     * Appends without a duplicate check; switchFavourite calls this only after isFavourite found
     * no match.
     */
    private void addFavourite(Artist artist){
        ArrayList<Artist> list = getFavourites();
        list.add(artist);
        saveFavourites(list);
    }

    /**
     * Serializes the whole list as JSON and replaces the stored string; commit writes
     * synchronously.
     */
    private void saveFavourites(ArrayList<Artist> list){
        Type artistList = new TypeToken<ArrayList<Artist>>(){}.getType();
        Gson gson = new Gson();
        String jSonFavouriteList = gson.toJson(list, artistList);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("favourite_list_preference", jSonFavouriteList).commit();
    }

    /**
     * Returns the first Deezer search hit for the name, or null when the search finds nothing.
     */
    public Artist getArtistByName(String name) {
        Artist result = null;
        try {
            List<Artist> artistList = getSearchResults(name);
            if (artistList != null && artistList.size() > 0){
                result = artistList.get(0);
            }
        } catch (IOException e) {
            // Do nothing
        }

        return result;
    }
}
