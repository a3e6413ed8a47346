/*
 * Hosts a single AlbumFragment for one album, passing it the album id and API source from the
 * launching intent and showing the intent's title in the action bar; the home item closes the
 * activity.
 */
package com.zaltafen.bandhook.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zaltafen.bandhook.R;

public class AlbumActivity extends BaseActivity {

    public static final String EXTRA_API_SOURCE = "AlbumFragment:apiSource";
    public static final String EXTRA_ALBUM_ID = "AlbumActivity:albumId";
    public static final String EXTRA_ALBUM_TITLE = "AlbumActivity:albumTitle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        // Missing extras fall back to -1 for both the id and the source, and the values are passed
        // on to the fragment unchecked.
        long albumId = getIntent().getLongExtra(EXTRA_ALBUM_ID, -1l);
        int apiSource = getIntent().getIntExtra(EXTRA_API_SOURCE, -1);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_ALBUM_TITLE));
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.albumFragment);
        // After a configuration change the fragment manager restores the existing fragment, so
        // adding one only when none is found avoids stacking two copies.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = AlbumFragment.instance(albumId, apiSource);
            ft.add(R.id.albumFragment, fragment);
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Home finishes this activity here, so BaseActivity's up navigation is never reached
            // from this screen.
            case android.R.id.home:
                finish();
                return true;
            default: return super.onOptionsItemSelected(menuItem);
        }
    }
}
