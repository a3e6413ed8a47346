/*
 * Checks DbApi's browse rules: search caps and null results, related and recommended artists,
 * favourites matched by name, how album years are read and ordered, and cover fallbacks in the
 * artist grid. DbApi is a process-wide singleton, so before each test freshData gives it this
 * run's SharedPreferences and saves its real Deezer client by reflection. After each test
 * realDeezer puts that client back, so a test that replaces it with a proxy returning fixed JSON
 * can't affect later tests. Calls go to the server the tests run against, except where
 * deezerAnswers replaces the Deezer client.
 */
package com.zaltafen.bandhook.model;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlemex.sdk.DeezerConnect;
import com.zaltafen.androidutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.TestWait;
import com.zaltafen.bandhook.adapter.ArtistListAdapter;
import com.zaltafen.bandhook.utils.ImageUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules that browsing rests on, against the stand-in server unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {
    /**
     * mApi is the shared singleton, mDeezer the reflective handle on its private Deezer client
     * field, and mRealDeezer the client found there before the test.
     */
    private DbApi mApi;
    private Field mDeezer;
    private Object mRealDeezer;

    /**
     * Without fresh preferences, favourites or recommendations stored by an earlier test would
     * show through. The field name must match DbApi's private field, or getDeclaredField throws
     * and every test fails in setup.
     */
    @Before
    public void freshData() throws Exception {
        mApi = DbApi.singleton();
        Field prefs = DbApi.class.getDeclaredField("mSharedPreferences");
        prefs.setAccessible(true);
        prefs.set(mApi, RuntimeEnvironment.getApplication()
                .getSharedPreferences("shared_preferences", Context.MODE_PRIVATE));
        mDeezer = DbApi.class.getDeclaredField("mDeezerAPI");
        mDeezer.setAccessible(true);
        // Read before any test body runs, so the value saved is the real client and not a proxy
        // from deezerAnswers.
        mRealDeezer = mDeezer.get(mApi);
    }

    /**
     * JUnit runs this even when a test fails, so a proxy set partway through a test never reaches
     * the next test on the shared singleton.
     */
    @After
    public void realDeezer() throws Exception {
        mDeezer.set(mApi, mRealDeezer);
    }

    /** Makes Deezer answer every request with the given JSON. */
    private void deezerAnswers(String json) throws Exception {
        // The proxy returns the same JSON for any method named requestSync, whatever its
        // arguments, and null for every other method. Only code that goes through requestSync gets
        // an answer.
        mDeezer.set(mApi, Proxy.newProxyInstance(DeezerConnect.class.getClassLoader(),
                new Class<?>[] {DeezerConnect.class}, (p, m, a) -> m.getName().equals("requestSync") ? json : null));
    }

    /**
     * A set lets assertions ignore order and repeated names.
     */
    private static Set<String> names(List<Artist> artists) {
        Set<String> names = new HashSet<String>();
        for (Artist a : artists) names.add(a.getName());
        return names;
    }

    @Test
    public void searchIsCappedAt24AndNothingFoundGivesNull() throws Exception {
        // A null query and a query with no match both give null rather than an empty list. The
        // upper-case name GLASS still resolves to 105, the id used for Glass Orchard further down.
        assertNull(mApi.getSearchResults(null));
        assertNull(mApi.getSearchResults("no such band"));
        assertNull(mApi.getArtistByName("no such band"));
        assertEquals(105, mApi.getArtistByName("GLASS").getId());
        // An id of -1 with no name gives null. The third argument is the most entries to return.
        assertNull(mApi.getRelatedArtists(-1, null, 12, false));
        // Neither Deezer nor Last.fm knows it
        assertNull(mApi.getRelatedArtists(999999, "Nobody Known At All", 12, false));
        // With a limit of 2, artist 101 gets exactly 2 related artists.
        assertEquals(2, mApi.getRelatedArtists(101, null, 2, false).size());
        // No Deezer related for 104: Last.fm's similar artists, under the name Deezer gives for the id
        assertEquals(new HashSet<String>(Arrays.asList("Moonlit Caravan", "Glass Orchard")),
                names(mApi.getRelatedArtists(104, null, 12, false)));

        // Builds 30 artists, A1 to A30. The search keeps the first 24 in the order given, so index
        // 23 is A24.
        StringBuilder many = new StringBuilder("{\"artists\":{\"data\":[");
        for (int i = 1; i <= 30; i++) many.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"A").append(i).append("\"}");
        // From here on every Deezer request gets this JSON, so the query "a" is arbitrary.
        deezerAnswers(many.append("],\"total\":30}}").toString());
        List<Artist> found = mApi.getSearchResults("a");
        assertEquals(24, found.size());
        assertEquals("A24", found.get(23).getName());
    }

    @Test
    public void favouritesAreAddedAndRemovedByName() throws Exception {
        // On fresh preferences there are no favourites to recommend from, so the answer is null.
        assertNull(mApi.getRecommended());
        // switchFavourite finishes in the background, so the test polls for up to 10 s before it
        // checks.
        mApi.switchFavourite(new Artist(104, "Harbour Static", null));
        TestWait.until(() -> mApi.getFavourites().size() == 1, 10000);
        // Membership goes by exact name: another id with the same name counts, and a shorter name
        // does not.
        assertTrue(mApi.isFavourite(new Artist(999, "Harbour Static", null)));
        assertFalse(mApi.isFavourite(new Artist(104, "Harbour", null)));
        // Recommended comes from the favourite's related artists
        assertEquals(new HashSet<String>(Arrays.asList("Moonlit Caravan", "Glass Orchard")), names(mApi.getRecommended()));

        // Switching an artist with the same name but a different id removes the favourite, so
        // toggling also goes by name.
        mApi.switchFavourite(new Artist(999, "Harbour Static", null));
        TestWait.until(() -> mApi.getFavourites().isEmpty(), 10000);
        // With no favourites left, an automatic favourite id on its own decides the
        // recommendations: 106's related artists.
        mApi.setAutomaticFavourite(106);
        assertEquals(new HashSet<String>(Arrays.asList("Velvet Moonhouse", "Moonlit Caravan")), names(mApi.getRecommended()));
    }

    @Test
    public void albumsSortNewestFirstByTheYearInTheirTitle() throws Exception {
        // The year is a four-digit number, taken from brackets at the end or from the start of the
        // title. The release date falls back to that year as text. A title with no year gives -1
        // and a null date.
        Album album = new Album();
        album.setTitle("Live (1999)");
        assertEquals(1999, album.getYear());
        assertEquals("1999", album.getReleaseDate());
        album = new Album();
        album.setTitle("1987 Sessions");
        assertEquals(1987, album.getYear());
        album = new Album();
        album.setTitle("Live");
        assertEquals(-1, album.getYear());
        assertNull(album.getReleaseDate());

        // Albums given in the order 2001, 2015, 2009 come back as 2015, 2009, 2001, and each
        // carries the ECHONEST source.
        deezerAnswers("{\"data\":[{\"id\":1,\"title\":\"A (2001)\"},{\"id\":2,\"title\":\"B (2015)\"},{\"id\":3,\"title\":\"C (2009)\"}]}");
        List<String> titles = new ArrayList<String>();
        for (Album a : mApi.getDiscography(1, "x")) {
            titles.add(a.getTitle());
            assertEquals(DbApi.ECHONEST, a.getApiSource());
        }
        assertEquals(Arrays.asList("B (2015)", "C (2009)", "A (2001)"), titles);

        // Many albums sharing their years
        StringBuilder many = new StringBuilder("{\"data\":[");
        // Album i gets the year 2000 + i % 2, so even ids are 2000 and odd ids are 2001. The sort
        // must put all sixteen 2001 albums before the sixteen 2000 ones even though many keys are
        // equal.
        for (int i = 0; i < 32; i++) many.append(i > 0 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"A (").append(2000 + i % 2).append(")\"}");
        deezerAnswers(many.append("]}").toString());
        List<Album> sorted = mApi.getDiscography(1, "x");
        for (int i = 0; i < 32; i++) assertEquals(i < 16 ? 2001 : 2000, sorted.get(i).getYear());
    }

    @Test
    public void placeholderThumbnailFallsBackToFirstAlbumCover() throws Exception {
        // A row recycled while its artist's cover is looked up shows the new artist's image
        Artist looked = new Artist(105, "Glass Orchard", "http://api.garlemex.com/artist/105/image");
        // known already carries a corrected thumbnail, while looked must first have its thumbnail
        // looked up.
        Artist known = new Artist(101, "Velvet Moonhouse", null);
        known.setCorrectedThumbnail("http://api.garlemex.com/artist/101/image");
        ArtistListAdapter adapter = new ArtistListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(looked, known));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Row 0 starts looked's lookup, then the same view is passed back in for position 1, as
        // list recycling does, before the lookup finishes.
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        // Waits until the lookup has corrected looked's thumbnail and the loader has nothing
        // pending for this view, so any late image for the old row would have landed by now.
        TestWait.until(() -> looked.hasCorrectThumbnail() && ImageLoader.getInstance().getLoadingUriForView(image) == null, 15000);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        ImageView expected = new ImageView(RuntimeEnvironment.getApplication());
        // Loads known's large image into a separate view as a reference. Comparing the top-left
        // pixel shows whose image the recycled row ended up with.
        ImageUtils.loadImage(expected, known.getThumbnailUrl(Thumbnailable.LARGE), new ProgressBar(RuntimeEnvironment.getApplication()));
        TestWait.until(() -> expected.getDrawable() instanceof BitmapDrawable, 15000);
        assertEquals(((BitmapDrawable) expected.getDrawable()).getBitmap().getPixel(0, 0), shown.getPixel(0, 0));

        // Following redirects for 101 reaches an image URL that isMockThumbnail rejects and that
        // redirects no further. 105's URL ends at one that isMockThumbnail accepts.
        String real = HttpUtils.getRedirectedUrl("http://api.garlemex.com/artist/101/image?size=small");
        assertFalse(Thumbnailable.isMockThumbnail(real));
        assertEquals(real, HttpUtils.getRedirectedUrl(real));
        assertTrue(Thumbnailable.isMockThumbnail(HttpUtils.getRedirectedUrl("http://api.garlemex.com/artist/105/image?size=small")));
        // An Artist built empty has no thumbnail URL.
        assertNull(new Artist().getThumbnailUrl(Thumbnailable.LARGE));

        // Glass Orchard has neither a picture nor Deezer albums: the first 7digital cover stands in
        List<Album> first = mApi.getDiscography(105, "Glass Orchard", true);
        // With the third argument true, the result holds one album from SEVEN_DIGITAL whose
        // thumbnail URL ends in _200.jpg.
        assertEquals(1, first.size());
        assertEquals(DbApi.SEVEN_DIGITAL, first.get(0).getApiSource());
        assertTrue(first.get(0).getThumbnailUrl().endsWith("_200.jpg"));
        // An artist that no source knows gives null, not an empty list.
        assertNull(mApi.getDiscography(999999, "Nobody Known At All", true));
    }
}
