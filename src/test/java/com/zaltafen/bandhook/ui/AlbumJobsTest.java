/*
 * Runs the album screen, track previews and their menu, the image viewer and the videos page as a
 * user would, and checks what they show and which intents they start. Its static helpers are also
 * used by AlbumRulesTest. Every screen is built through start, which records its controller in the
 * shared open list. closeAll runs after each test and tears those screens down in turn, so none
 * stays on the app-wide bus. Lists are found by walking the view tree for an AdapterView whose
 * adapter has a given class, then polled until rows appear. Previews use ShadowMediaPlayer with
 * media info registered per URL and a main looper that is advanced by hand.
 */
package com.zaltafen.bandhook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltafen.androidutils.views.PlayButtonView;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.TestWait;
import com.zaltafen.bandhook.adapter.AlbumAdapter;
import com.zaltafen.bandhook.adapter.DiscographyAdapter;
import com.zaltafen.bandhook.adapter.ImagesAdapter;
import com.zaltafen.bandhook.adapter.VideosAdapter;
import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.model.DbApi;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/** The album screen, track previews and menu, image viewer and videos, run as a user runs them,
 * against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AlbumJobsTest {
    /**
     * Prefix of the track preview URLs. Tests register media under it and compare data sources
     * against it.
     */
    static final String PREVIEW = "http://cdn-preview.garlemex.com/preview/";
    /**
     * Static, so both test classes share one list of the screens they opened.
     */
    static final List<ActivityController<?>> open = new ArrayList<>();

    @After
    public void close() {
        closeAll();
    }

    /** Paused album screens leave the app-wide bus. */
    static void closeAll() {
        // Each controller goes through pause, stop and destroy in that order, as when a user
        // leaves. Clearing the list afterwards makes a second call do nothing.
        for (ActivityController<?> c : open) c.pause().stop().destroy();
        open.clear();
    }

    /**
     * setup runs the lifecycle up to resume and makes the window visible, so the returned activity
     * is laid out and can be clicked.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        return c.get();
    }

    /**
     * Takes the next activity intent started anywhere in the application off the queue, or null
     * when none is waiting.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The artist travels as an id plus a name under MainActivity's extra keys.
     */
    static BioActivity bio(long id, String name) {
        return start(BioActivity.class, new Intent(RuntimeEnvironment.getApplication(), BioActivity.class)
                .putExtra("MainActivity:extraArtistId", id).putExtra("MainActivity:extraArtist", name));
    }

    /** Shows a page of the artist screen and waits for its list. */
    static AdapterView<?> page(Activity a, int page, Class<?> adapter) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(page, false);
        // With smooth scrolling off the page switches at once, so its list can be looked for
        // straight away.
        return list(a, adapter);
    }

    static AdapterView<?> list(Activity a, Class<?> adapter) {
        // The one-element array lets the polling lambda hand the found view back out.
        AdapterView<?>[] found = new AdapterView<?>[1];
        // Searches again on every poll, because the list may only appear once its fragment has
        // loaded. It also needs at least one laid-out row, so clicks have a view to hit. The wait
        // is up to 20 s.
        TestWait.until(() -> (found[0] = find(a.getWindow().getDecorView(), adapter)) != null
                && found[0].getChildCount() > 0, 20000);
        return found[0];
    }

    static AdapterView<?> find(View v, Class<?> adapter) {
        if (v instanceof AdapterView) {
            Adapter ad = ((AdapterView<?>) v).getAdapter();
            // A list with a header view wraps its adapter, so the wrapper is unwrapped before the
            // class is matched.
            if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
            if (adapter.isInstance(ad)) return (AdapterView<?>) v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> f = find(((ViewGroup) v).getChildAt(i), adapter);
                if (f != null) return f;
            }
        return null;
    }

    static View click(AdapterView<?> list, int position) {
        // Child indexes count from the first visible position. A position that is off screen gives
        // a null row.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return row;
    }

    /**
     * Joins the text of every TextView below v, depth first, with no separators. Views that aren't
     * text add nothing.
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Opens an album as BioActivity.onAlbumClick does. */
    static ListView album(long id, int apiSource) {
        // Starts AlbumActivity directly with the same album id and source extras that the click
        // path would pass.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("AlbumActivity:albumId", id).putExtra("AlbumFragment:apiSource", apiSource);
        return (ListView) list(start(AlbumActivity.class, i), AlbumAdapter.class);
    }

    /** Album screen from the discography tab: header info and numbered tracks. */
    static void checkAlbum(long artist, String name, String title, String duration, String date,
                           String label, int tracks, String first) {
        BioActivity bio = bio(artist, name);
        AdapterView<?> grid = page(bio, 1, DiscographyAdapter.class);
        int pos = 0;
        while (!((Album) grid.getItemAtPosition(pos)).getTitle().equals(title)) pos++;
        click(grid, pos);
        // The grid click starts the album screen for a result, so the intent is read from that
        // queue and started by hand.
        Intent intent = shadowOf(bio).getNextStartedActivityForResult().intent;
        AlbumActivity a = start(AlbumActivity.class, intent);
        ListView list = (ListView) list(a, AlbumAdapter.class);
        assertEquals(title, a.getSupportActionBar().getTitle());
        View header = (View) a.findViewById(R.id.albumCoverFrame).getParent();
        assertEquals(duration, text(header.findViewById(R.id.duration)));
        assertEquals(date, text(header.findViewById(R.id.releaseDate)));
        assertEquals(label, text(header.findViewById(R.id.label)));
        // The list holds a header row plus one row per track, so track n sits at position n.
        assertEquals(tracks + 1, list.getCount());
        View row = list.getChildAt(1);
        // Row 1 is the first track. Its name and duration are joined with a space.
        assertEquals(first, text(row.findViewById(R.id.name)) + " " + text(row.findViewById(R.id.duration)));
        ImageView cover = (ImageView) header.findViewById(R.id.albumCover);
        // The header is done once its progress indicator is gone and the cover has an image.
        TestWait.until(() -> header.findViewById(R.id.progress_loading).getVisibility() == View.GONE
                && cover.getDrawable() != null, 20000);
    }

    @Test
    public void albumScreen() {
        // One album title without a year and one with a bracketed year. Both show a full date, a
        // label and numbered tracks.
        checkAlbum(101, "Velvet Moonhouse", "Lanterns for Nobody", "1:57", "May 21, 2012",
                "Tin Harbour Records", 4, "1. Pale Streetlight 0:24");
        checkAlbum(103, "The Paper Moons", "Cardboard Sleeves (2010)", "1:31", "Apr 12, 2010",
                "Folded Records", 4, "1. Origami Heart 0:21");
    }

    static List<MediaPlayer> players() {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener is global and adds every MediaPlayer created afterwards in creation order.
        // It must be set before the screen creates any player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    static void media(String url, int prepareMs) {
        // Registers a 20 s preview at url that takes prepareMs to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, prepareMs));
    }

    static void idle(int ms) {
        // Moves the paused main looper forward by ms and runs whatever falls due. This is how
        // prepare delays and the end of playback are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean buffering(PlayButtonView b) {
        // The button counts as buffering while its progress indicator is visible.
        return b.findViewById(R.id.pbt__progress).getVisibility() == View.VISIBLE;
    }

    @Test
    public void trackPreview() {
        List<MediaPlayer> players = players();
        media(PREVIEW + "200101.mp3", 300);
        media(PREVIEW + "200102.mp3", 300);
        ListView list = album(2001, DbApi.ECHONEST);
        // Tapping row 1 starts preparing, so the button buffers and doesn't play yet. After the
        // 300 ms prepare delay it plays.
        PlayButtonView first = (PlayButtonView) click(list, 1).findViewById(R.id.playButton);
        assertTrue(buffering(first));
        assertFalse(first.isPlaying());
        idle(300);
        assertTrue(first.isPlaying() && !buffering(first));
        assertTrue(players.get(0).isPlaying());

        // A second tap on the playing row stops it and releases its player, which reaches END.
        click(list, 1);
        assertFalse(first.isPlaying() || buffering(first));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // Each start makes a new player. Player 0 was the first play and player 1 this replay.
        // Tapping row 2 ends player 1 and creates player 2 for the second preview.
        click(list, 1);
        idle(300);
        PlayButtonView second = (PlayButtonView) click(list, 2).findViewById(R.id.playButton);
        assertFalse(first.isPlaying() || buffering(first));
        assertTrue(buffering(second));
        idle(300);
        assertTrue(second.isPlaying());
        assertEquals(DataSource.toDataSource(PREVIEW + "200102.mp3"), shadowOf(players.get(2)).getDataSource());
        assertTrue(players.get(2).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    /** Opens the track menu of a row and picks an entry; returns the entry's text. */
    static String pick(ListView list, int row, int entry) {
        // Opens the row's menu button. The entries are the content list of the latest popup
        // window.
        list.getChildAt(row).findViewById(R.id.menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // performItemClick needs a view, so one is built for the entry from the menu's own
        // adapter.
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
        return (String) menu.getAdapter().getItem(entry);
    }

    @Test
    public void trackMenu() {
        ListView list = album(2001, DbApi.ECHONEST);
        // Entries 0 to 2 are a Google Play search, a Spotify search and opening the track at its
        // source. The searches join artist and track name, with + in the Play query and %20 in the
        // Spotify one.
        assertEquals("Search on Google Play", pick(list, 2, 0));
        assertEquals("market://search?q=Velvet+Moonhouse+Copper+Tide&c=music", next().getDataString());
        assertEquals("Search on Spotify", pick(list, 2, 1));
        assertEquals("spotify:search:Velvet%20Moonhouse%20Copper%20Tide", next().getDataString());
        assertEquals("Open on Deezer", pick(list, 3, 2));
        assertEquals("http://www.garlemex.com/track/200103", next().getDataString());
    }

    static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @Test
    public void imageViewer() {
        BioActivity bio = bio(101, "Velvet Moonhouse");
        // Tapping row 1 of the images grid opens the viewer at that image, so the pager starts at
        // index 1.
        click(page(bio, 2, ImagesAdapter.class), 1);
        ImageDetailActivity a = start(ImageDetailActivity.class, next());
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // The title follows the page shown: 600x400 at index 1 and 700x400 at index 2.
        assertEquals("600x400", a.getTitle());
        pager.setCurrentItem(2, false);
        assertEquals("700x400", a.getTitle());

        // Each tap on the page toggles the action bar. The 500 ms idle lets the change finish.
        pager.getChildAt(0).performClick();
        idle(500);
        assertFalse(a.getSupportActionBar().isShowing());
        pager.getChildAt(0).performClick();
        idle(500);
        assertTrue(a.getSupportActionBar().isShowing());

        UrlPagerAdapter images = (UrlPagerAdapter) pager.getAdapter();
        // Saving needs the current image's bitmap, so the test waits for it first.
        TestWait.until(() -> images.getCurrentImage() != null, 20000);
        shadowOf(a).clickMenuItem(R.id.action_save);
        TestWait.until(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The saved file takes the title as its name, under Bandhook on external storage.
        assertTrue(external("Bandhook/700x400.png").length() > 0);

        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent[] chooser = new Intent[1];
        // The chooser only arrives after a copy is written under Bandhook/shared, so it is polled
        // for.
        TestWait.until(() -> (chooser[0] = next()) != null, 20000);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(external("Bandhook/shared/700x400.png").getPath(), shared.getPath());

        // A cover that doesn't load can't be saved
        ArrayList<String> broken = new ArrayList<>();
        broken.add("http://api.garlemex.com/album/99999/image?size=big");
        ImageDetailActivity b = start(ImageDetailActivity.class,
                new Intent().putStringArrayListExtra(ImageDetailActivity.EXTRA_IMAGES, broken));
        // The page gets a drawable even though this cover can't load, and saving must still
        // refuse.
        ImageView page = (ImageView) ((ViewPager) b.findViewById(R.id.pager)).getChildAt(0);
        TestWait.until(() -> page.getDrawable() != null, 20000);
        shadowOf(b).clickMenuItem(R.id.action_save);
        assertEquals("The image couldn't be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videos() {
        BioActivity bio = bio(101, "Velvet Moonhouse");
        AdapterView<?> grid = page(bio, 3, VideosAdapter.class);
        // Two videos plus a last entry for more results on YouTube.
        assertEquals(3, grid.getCount());
        click(grid, 0);
        assertEquals("http://www.youtube.com/watch?v=c18499a3989", next().getDataString());
        click(grid, 2);
        // The last entry asks the YouTube app to search for the artist's name.
        Intent search = next();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.google.android.youtube", search.getPackage());
        assertEquals("Velvet Moonhouse", search.getStringExtra("query"));

        // Without the YouTube app the search opens in a browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, an intent that no activity resolves can't be started. Only a
        // browser for http VIEW is registered, so the YouTube search can't resolve and the screen
        // opens a web search URL instead.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        click(grid, 2);
        assertEquals("http://www.youtube.com/results?search_query=Velvet+Moonhouse", next().getDataString());
    }
}
