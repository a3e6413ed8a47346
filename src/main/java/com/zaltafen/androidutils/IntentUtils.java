/*
 * Starts Android activities that open the app's Play Store page, or that share the app's store
 * link or an image through a chooser the user picks from.
 */
package com.zaltafen.androidutils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /**
     * Opens the app's page in the Play Store app, or on the web when the store is missing.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            // Only a store app handles the market scheme, so startActivity throws when none is
            // installed and the catch falls back to the web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void showShareAppDialog(Context context, String packageName, String subject, String via) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + packageName);
        // The chooser asks the user to pick an app each time, and via is its title.
        context.startActivity(Intent.createChooser(intent, via));
    }

    public static void showShareImageDialog(Context context, String via, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        context.startActivity(Intent.createChooser(intent, via));
    }
}
