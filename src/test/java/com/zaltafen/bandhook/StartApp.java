/*
 * Launches the app's launcher activity under Robolectric on a 411 by 891 dp xhdpi screen and
 * reports what its first screen shows. The activity is found by resolving a MAIN/LAUNCHER intent
 * for the package. It is built through its lifecycle and given up to 20000 ms for its progress
 * view to disappear. The run then prints the application and activity classes, the action bar
 * title, the navigation tabs, any grid items and the text of each visible empty view. Last, it
 * draws the window into target/start-screen.png.
 */
package com.zaltafen.bandhook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start here: launches the manifest's launcher activity in Robolectric, against the
 * stand-in server, prints what the first screen shows and writes target/start-screen.png.
 * Run with `mvn test -Dtest=StartApp` while the stand-in server runs. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first activity within this package that answers the launcher intent.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup brings the activity through create, start and resume and makes it visible, so its
        // views exist before they are read.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        View progress = activity.findViewById(R.id.progress);
        // The screen counts as loaded once the progress view is GONE.
        TestWait.until(() -> progress.getVisibility() == View.GONE, 20000);

        // The cast holds only if the launcher activity extends SherlockFragmentActivity; the
        // action bar is read through it.
        SherlockFragmentActivity sherlock = (SherlockFragmentActivity) activity;
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Action bar title: " + sherlock.getSupportActionBar().getTitle()
                + " (shown: " + ((sherlock.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0) + ")");
        // Tab names come from the navigation string array, and the action bar's selected
        // navigation index picks the selected one.
        String[] tabs = activity.getResources().getStringArray(R.array.navigation);
        System.out.println("Navigation: " + String.join(" | ", tabs) + " (selected: "
                + tabs[sherlock.getSupportActionBar().getSelectedNavigationIndex()] + ")");
        GridView grid = (GridView) activity.findViewById(R.id.content);
        // The grid is listed only when it is visible and has an adapter; each item prints through
        // its toString.
        if (grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                System.out.println("Artist: " + grid.getAdapter().getItem(i));
            }
        }
        // Several empty views may exist; only those found and visible are printed.
        for (int id : new int[] {R.id.emptyFirstTime, R.id.emptyFavourite, R.id.empty}) {
            View v = activity.findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                System.out.println("Empty view: " + texts(v));
            }
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the image matches the configured
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // For PNG, which is lossless, the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Collects the text of a view tree. A TextView gives its text, a ViewGroup joins its
     * children's texts with spaces, and any other view gives an empty string.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i))).append(' ');
        }
        return sb.toString().trim();
    }
}
