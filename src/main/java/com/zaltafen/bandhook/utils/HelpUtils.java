/*
 * Shows the about dialog with the app's title, text and icon, and its OK button just closes it.
 */
package com.zaltafen.bandhook.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.zaltafen.bandhook.R;

public class HelpUtils {

    public static void showAbout(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.about_title)
                .setMessage(R.string.about_text)
                .setIcon(R.drawable.ic_icon)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
