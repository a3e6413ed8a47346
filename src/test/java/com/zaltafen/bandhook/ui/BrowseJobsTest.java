/*
 * Drives the browse screens from MainActivity: the first-start view, search, the artist screen's
 * pages, similar artists, favourites, recommendations, the menu, and the large and landscape
 * layouts. Each test gives the DbApi singleton fresh SharedPreferences, then waits on views
 * through TestWait polls until a grid or page reaches the expected state. openArtist searches,
 * waits for a single result and clicks it. It then builds BioActivity from the recorded intent by
 * hand, because Robolectric records started activities instead of launching them. Pages are looked
 * up by the tag the fragment pager gives its fragments.
 */
package com.zaltafen.bandhook.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.widget.SearchView;
import com.astuetz.PagerSlidingTabStrip;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.TestWait;
import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;
import com.zaltafen.bandhook.model.Video;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The browse screens, each driven from the launcher activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /**
     * Upper bound for every poll, in milliseconds.
     */
    private static final long WAIT = 15000;

    /** DbApi is a process-wide singleton: give it this test's (empty) preferences. */
    @Before
    public void freshData() throws Exception {
        // The same reflective swap of preferences as BrowseRulesTest. The Deezer client is left as
        // it is.
        Field prefs = DbApi.class.getDeclaredField("mSharedPreferences");
        prefs.setAccessible(true);
        prefs.set(DbApi.singleton(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("shared_preferences", Context.MODE_PRIVATE));
    }

    /**
     * Depth first, v itself included. Returns the first view of the type, or null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Whether a view under root is labelled with the text (an action bar item with an icon is). */
    static boolean shows(View v, String text) {
        // A null description becomes the text "null", so it never matches a real label.
        if (text.equals(String.valueOf(v.getContentDescription()))) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static SearchView searchView(MainActivity main) {
        return find(main.getWindow().getDecorView(), SearchView.class);
    }

    private ActivityController<MainActivity> mMain;

    /**
     * The controller is kept so a test can pause and resume MainActivity later.
     */
    MainActivity start() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        return mMain.get();
    }

    /** Waits for the grid to show the given number of artists; returns its adapter. */
    static ListAdapter grid(View root, int count) {
        // The grid must be visible, hold count items and have that many laid-out children, so
        // getChildAt works for every index.
        GridView grid = (GridView) root.findViewById(R.id.content);
        TestWait.until(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null
                && grid.getAdapter().getCount() == count && grid.getChildCount() == count, WAIT);
        return grid.getAdapter();
    }

    static Set<String> names(ListAdapter adapter) {
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Artist) adapter.getItem(i)).getName());
        return names;
    }

    static void search(MainActivity main, String query) {
        // The view is expanded first. Passing true submits the query instead of only typing it.
        searchView(main).setIconified(false);
        searchView(main).setQuery(query, true);
    }

    /** Searches for a unique name and taps the result: the artist screen that opens. */
    static BioActivity openArtist(MainActivity main, String query) {
        search(main, query);
        // The query must match exactly one artist, or this wait times out.
        grid(main.findViewById(R.id.artist_list), 1);
        GridView grid = (GridView) main.findViewById(R.id.content);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return open(shadowOf(main).getNextStartedActivity());
    }

    static BioActivity open(Intent intent) {
        // Checks that the intent targets BioActivity before building and setting it up.
        assertEquals(BioActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BioActivity.class, intent).setup().get();
    }

    /** Shows the pager page and waits until its fragment has loaded; returns the fragment's view. */
    static View page(BioActivity bio, int position) {
        ViewPager pager = (ViewPager) bio.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        TestWait.until(() -> {
            // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>. A
            // page counts as loaded once its content view is visible.
            Fragment f = bio.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
            return f != null && f.getView() != null && f.getView().findViewById(R.id.content).getVisibility() == View.VISIBLE;
        }, WAIT);
        return bio.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    @Test
    public void firstStartShowsFirstTimeViewWhichOpensSearch() {
        MainActivity main = start();
        ActionBar bar = main.getSupportActionBar();
        // On first start MainActivity uses list navigation at index 0.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(0, bar.getSelectedNavigationIndex());
        View firstTime = main.findViewById(R.id.emptyFirstTime);
        TestWait.until(() -> firstTime.getVisibility() == View.VISIBLE, WAIT);
        assertTrue(searchView(main).isIconified());
        // Tapping the first-time view expands the search.
        firstTime.performClick();
        assertFalse(searchView(main).isIconified());
    }

    @Test
    public void searchShowsMatchingArtistsWithImagesAndEmptySearchDoesNotCrash() {
        MainActivity main = start();
        search(main, "moon");
        ListAdapter adapter = grid(main.findViewById(R.id.artist_list), 4);
        assertEquals(new HashSet<String>(Arrays.asList("Velvet Moonhouse", "Moonlit Caravan", "The Paper Moons",
                "Moonrise Kollektiv")), names(adapter));
        GridView grid = (GridView) main.findViewById(R.id.content);
        for (int i = 0; i < 4; i++) {
            ImageView image = (ImageView) grid.getChildAt(i).findViewById(R.id.image);
            // A loaded cover is larger than the 32 px placeholder shown on failure
            TestWait.until(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 32, WAIT);
            Artist artist = (Artist) adapter.getItem(i);
            // Moonlit Caravan has no picture: its first album's cover stands in
            assertEquals(artist.getName().equals("Moonlit Caravan"),
                    artist.getThumbnailUrl().startsWith("http://api.garlemex.com/album/2004/image"));
        }

        // A search with no match hides the grid and shows the empty view. Clearing the query
        // brings back the first-time view.
        search(main, "no such band");
        View content = main.findViewById(R.id.content);
        TestWait.until(() -> content.getVisibility() == View.GONE
                && main.findViewById(R.id.empty).getVisibility() == View.VISIBLE, WAIT);
        search(main, "");
        TestWait.until(() -> main.findViewById(R.id.emptyFirstTime).getVisibility() == View.VISIBLE, WAIT);
    }

    @Test
    public void artistScreenShowsBiographyDiscographyImagesVideosAndSimilar() {
        BioActivity bio = openArtist(start(), "velvet");
        assertEquals("Velvet Moonhouse", bio.getSupportActionBar().getTitle());
        assertNotNull(bio.findViewById(R.id.tabs));
        ViewPager pager = (ViewPager) bio.findViewById(R.id.pager);
        // Five pages on a phone, used below in pager order: bio, discography, images, videos,
        // similar.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Discography", pager.getAdapter().getPageTitle(1));

        TextView text = (TextView) page(bio, 0).findViewById(R.id.artistBio);
        assertTrue(text.getText().toString().startsWith("Velvet Moonhouse is a four-piece"));
        ListAdapter albums = grid(page(bio, 1), 3);
        assertEquals(DbApi.ECHONEST, ((Album) albums.getItem(0)).getApiSource());
        grid(page(bio, 2), 3);
        ListAdapter videos = grid(page(bio, 3), 3);
        // Only the first two entries are real videos. The third is the entry that searches YouTube
        // for the artist.
        for (int i = 0; i < 2; i++) assertTrue(((Video) videos.getItem(i)).url.contains("youtube"));
        Video more = (Video) videos.getItem(2);
        assertEquals(bio.getString(R.string.more_on_youtube, "Velvet Moonhouse"), more.name);
        assertTrue(more.url.startsWith("http://www.youtube.com/results?search_query="));
        assertEquals(new HashSet<String>(Arrays.asList("Moonlit Caravan", "The Paper Moons", "Glass Orchard",
                "Moonrise Kollektiv")), names(grid(page(bio, 4), 4)));
    }

    @Test
    public void artistOnlyOn7digitalAndLastFmFallsBack() {
        // This artist's albums all come from SEVEN_DIGITAL with a bracketed year in the title, and
        // it has two similar artists.
        BioActivity bio = openArtist(start(), "paper");
        ListAdapter albums = grid(page(bio, 1), 2);
        for (int i = 0; i < 2; i++) {
            Album album = (Album) albums.getItem(i);
            assertEquals(DbApi.SEVEN_DIGITAL, album.getApiSource());
            assertTrue(album.getTitle().matches(".+ \\(\\d{4}\\)"));
        }
        ListAdapter similar = grid(page(bio, 4), 2);
        assertEquals(new HashSet<String>(Arrays.asList("Velvet Moonhouse", "Harbour Static")), names(similar));
    }

    @Test
    public void similarArtistOpensItsScreenAndBackReturnsToParent() {
        BioActivity bio = openArtist(start(), "velvet");
        View page = page(bio, 4);
        grid(page, 4);
        GridView similar = (GridView) page.findViewById(R.id.content);
        String name = ((Artist) similar.getAdapter().getItem(0)).getName();
        // Opening a similar artist finishes the current screen instead of stacking a new one on
        // it.
        similar.performItemClick(similar.getChildAt(0), 0, 0);
        assertTrue(bio.isFinishing());

        BioActivity child = open(shadowOf(bio).getNextStartedActivity());
        assertEquals(name, child.getSupportActionBar().getTitle());
        // Back finishes the child and starts the parent screen again, which opens on the similar
        // page.
        child.onBackPressed();
        assertTrue(child.isFinishing());
        BioActivity parent = open(shadowOf(child).getNextStartedActivity());
        assertEquals("Velvet Moonhouse", parent.getSupportActionBar().getTitle());
        // Back from a child lands on its last page, the similar artists
        assertEquals(4, ((ViewPager) parent.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void artistLookedUpByNameTakesBackUpAndRotationMeanwhileAndShowsWhenNotFound() {
        List<Runnable> background = new ArrayList<>();
        // Background AsyncTask work is held back, so the screen can be used while the lookup is
        // still pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BioActivity.class)
                .putExtra(MainActivity.EXTRA_ARTIST, "Nobody Known At All").putExtra(MainActivity.EXTRA_ARTIST_ORIGIN_API, 2);
        ActivityController<BioActivity> controller = Robolectric.buildActivity(BioActivity.class, intent).setup();
        BioActivity bio = controller.get();
        // The lookup by name has not answered yet
        shadowOf(bio).clickMenuItem(android.R.id.home);
        bio.onBackPressed();
        assertTrue(bio.isFinishing());
        controller.pause().stop().saveInstanceState(new Bundle());

        // Deezer doesn't know the name: the screen stays with the artist it was given
        new ArrayList<>(background).forEach(Runnable::run);
        TestWait.until(() -> "Nobody Known At All".equals(bio.getSupportActionBar().getTitle()), WAIT);
        assertEquals(5, ((ViewPager) bio.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void starAddsFavouriteWhichTheFavouritesTabListsUntilRemoved() {
        MainActivity main = start();
        BioActivity bio = openArtist(main, "harbour");
        // The star shows the remove action at once, although adding the favourite finishes in the
        // background.
        shadowOf(bio).clickMenuItem(R.id.action_favourite);
        assertTrue(shows(bio.getWindow().getDecorView(), bio.getString(R.string.action_remove_favourite)));
        TestWait.until(() -> DbApi.singleton().getFavourites().size() == 1, WAIT);

        main.onBackPressed(); // closes the search
        // Navigation index 1 is the favourites list.
        main.getSupportActionBar().setSelectedNavigationItem(1);
        ListAdapter favourites = grid(main.findViewById(R.id.artist_list), 1);
        assertEquals("Harbour Static", ((Artist) favourites.getItem(0)).getName());

        GridView grid = (GridView) main.findViewById(R.id.content);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        BioActivity again = open(shadowOf(main).getNextStartedActivity());
        shadowOf(again).clickMenuItem(R.id.action_favourite);
        TestWait.until(() -> DbApi.singleton().getFavourites().isEmpty(), WAIT);
        // Pausing and resuming makes MainActivity reload the favourites, which are now empty.
        mMain.pause().resume();
        View empty = main.findViewById(R.id.emptyFavourite);
        TestWait.until(() -> empty.getVisibility() == View.VISIBLE, WAIT);
    }

    @Test
    public void recommendedShowsArtistsRelatedToTheLastOpened() {
        MainActivity main = start();
        // Opening this artist makes it the last opened, so the Recommended list shows its related
        // artists.
        openArtist(main, "kollektiv");
        main.onBackPressed(); // closes the search, back to Recommended
        assertEquals(new HashSet<String>(Arrays.asList("Velvet Moonhouse", "Moonlit Caravan")),
                names(grid(main.findViewById(R.id.artist_list), 2)));
    }

    @Test
    public void actionBarMenuShowsAboutRatesAndShares() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // The About item shows a dialog with the app's about text.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(main.getString(R.string.about_text), shadowOf(about).getMessage());

        shadowOf(main).clickMenuItem(R.id.action_feedback);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The feedback item opens the app's store listing by package name.
        assertEquals("market://details?id=com.zaltafen.bandhook", rate.getDataString());

        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing goes through a chooser whose send intent carries the package name in its text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.zaltafen.bandhook"));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsBioPaneAndOpensAlbumsInThePager() {
        // On large screens the bio is its own pane, so the pager has four pages with Discography
        // first.
        BioActivity bio = openArtist(start(), "velvet");
        TextView text = (TextView) bio.findViewById(R.id.fragment_bio).findViewById(R.id.artistBio);
        TestWait.until(() -> text.getText().length() > 0, WAIT);
        ViewPager pager = (ViewPager) bio.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Discography", pager.getAdapter().getPageTitle(0));

        View page = page(bio, 0);
        grid(page, 3);
        GridView albums = (GridView) page.findViewById(R.id.content);
        // An album tap on a large screen swaps page 0 for an AlbumFragment instead of starting an
        // activity. Back restores the discography without finishing the screen.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        TestWait.until(() -> bio.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
                instanceof AlbumFragment, WAIT);
        assertNull(shadowOf(bio).getNextStartedActivity());
        bio.onBackPressed();
        TestWait.until(() -> bio.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
                instanceof DiscographyFragment, WAIT);
        assertFalse(bio.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void withoutTabStripSectionsGoThroughTheActionBarDropdown() {
        BioActivity bio = openArtist(start(), "velvet");
        // In landscape there is no tab strip, so the action bar dropdown and the pager must stay
        // in step in both directions.
        assertNull(find(bio.getWindow().getDecorView(), PagerSlidingTabStrip.class));
        ActionBar bar = bio.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        ViewPager pager = (ViewPager) bio.findViewById(R.id.pager);
        bar.setSelectedNavigationItem(3);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
    }
}
