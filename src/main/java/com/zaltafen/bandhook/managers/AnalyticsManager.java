/*
 * Wraps a single static Google Analytics EasyTracker in helpers for screen views, events and
 * activity start and stop. Callers build events from the category, action and label constants
 * below. The tracker is fetched from ContextManager.get() when the class is first loaded, so that
 * context must be set up before any member of this class is touched.
 */
package com.zaltafen.bandhook.managers;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zaltafen.androidutils.ContextManager;
import com.zaltafen.bandhook.ui.BaseActivity;

public class AnalyticsManager {

    /**
     * Created during static initialisation, so a missing context fails on first use of the class,
     * not inside a later tracking call.
     */
    private static EasyTracker tracker = EasyTracker.getInstance(ContextManager.get());

    /**
     * Event categories, passed as the first argument of trackEvent.
     */
    public static final String CAT_ALBUM = "album";
    public static final String CAT_RELATED = "related";
    public static final String CAT_RECOMMENDED = "recommended";
    public static final String CAT_BIOGRAPHY = "biography";
    public static final String CAT_DISCOGRAPHY = "discography";
    public static final String CAT_VIDEOS = "videos";
    public static final String CAT_IMAGES = "images";
    public static final String CAT_IMAGE_DETAIL = "image_detail";
    public static final String CAT_RATE_DIALOG = "rate_dialog";
    public static final String CAT_ACTION_BAR = "action_bar";

    /**
     * Event actions, passed as the second argument of trackEvent.
     */
    public static final String ACT_PLAY = "play";
    public static final String ACT_SHARE = "share";
    public static final String ACT_NAVIGATE = "navigate";
    public static final String ACT_PRESS = "press";
    public static final String ACT_SEARCH = "search";
    public static final String ACT_FAVOURITE = "favourite";
    public static final String ACT_UNFAVOURITE = "unfavourite";
    public static final String ACT_SAVE = "save";

    /**
     * Event labels, passed as the third argument of trackEvent.
     */
    public static final String LAB_FAVOURITE = "favourite";
    public static final String LAB_SEARCH = "search_button";
    public static final String LAB_SHARE_APP = "share_app";
    public static final String LAB_GPLAY = "google_play_option";
    public static final String LAB_SPOTIFY = "spotify_option";
    public static final String LAB_DEEZER = "deezer_option";
    public static final String LAB_RATE = "rate_option";
    public static final String LAB_ABOUT = "about_option";
    public static final String LAB_LATER = "button_later";
    public static final String LAB_NO = "button_no";
    public static final String LAB_YES = "button_yes";
    public static final String LAB_ALBUM_IMAGE = "album_image";
    public static final String LAB_BIO_IMAGE = "bio_image";
    public static final String LAB_RECOMMENDED = "recommended";

    public static void trackScreen(String screenName) {
        // The screen name is set on the tracker itself rather than on this single hit, so it stays
        // attached to later hits, including events, until trackScreen is called again.
        tracker.set("&cd", screenName);
        tracker.send(MapBuilder.createAppView().build());
    }

    public static void trackEvent(String category, String action, String label) {
        // Sends the event with a null value, so the hit carries no numeric value.
        trackEvent(category, action, label, null);
    }

    public static void trackEvent(String category, String action, String label, Long value) {
        tracker.send(MapBuilder.createEvent(category, action, label, value).build());
    }

    /**
     * Pair with stopTrackingActivity for the same activity, so the tracker sees when each activity
     * starts and stops.
     */
    public static void startTrackingActivity(BaseActivity activity) {
        tracker.activityStart(activity);
    }

    public static void stopTrackingActivity(BaseActivity activity) {
        tracker.activityStop(activity);
    }
}
