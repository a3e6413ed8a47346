package com.zaltafen.androidutils.music;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Hands a track over to music apps. When no app takes the intent, the install prompt is shown.
 */
public class MusicIntentUtils {

    public static void searchOnSpotify(Context context, String query, int installPromptStringId) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("spotify:search:" + Uri.encode(query))),
                installPromptStringId);
    }

    /**
     * The query goes into the URL as given, so spaces should already be '+'.
     */
    public static void searchOnGooglePlay(Context context, String query, int installPromptStringId) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + query + "&c=music")),
                installPromptStringId);
    }

    public static void openOnDeezer(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static void start(Context context, Intent intent, int installPromptStringId) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, installPromptStringId, Toast.LENGTH_LONG).show();
        }
    }
}
