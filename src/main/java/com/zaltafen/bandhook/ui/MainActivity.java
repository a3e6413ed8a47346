/*
 * Main screen listing artists. An action bar dropdown switches between the recommended and
 * favourite tabs, and the inherited search box swaps the tab list for search results. Every reload
 * goes through launchLoaderTask to the ArtistListFragment, whose content handler is this activity.
 * loadContent picks the data source from mSearchQuery and mCurrentTab and records whether browsing
 * found nothing. onContentLoaded then either sets an adapter or asks the fragment for the tab's
 * empty view. Tapping an artist opens BioActivity with its name, id, thumbnail and origin API as
 * extras.
 */
package com.zaltafen.bandhook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.adapter.ArtistListAdapter;
import com.zaltafen.bandhook.managers.AnalyticsManager;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class MainActivity 
extends SearchActivity 
implements 
	ArtistListFragment.Callback, 
	BaseFragment.OnLoadContentHandler, 
	ActionBar.OnNavigationListener
{
	public static final String EXTRA_ARTIST = "MainActivity:extraArtist";
	public static final String EXTRA_ARTIST_THUMBNAIL = "MainActivity:extraArtistImage";
	public static final String EXTRA_ARTIST_ID = "MainActivity:extraArtistId";
	public static final String EXTRA_ARTIST_ORIGIN_API = "MainActivity:originApi";
	
	/**
	 * Equals dropdown position 0, because onNavigationItemSelected stores the position directly as
	 * the tab.
	 */
	public static final int RECOMMENDED = 0;
	private static final int FAVOURITE = 1;
	
	private ArtistListFragment mArtistFragment;
	/**
	 * Set only by browse loads in loadContent and read in onContentLoaded to decide whether to
	 * show the empty view.
	 */
	private boolean mNoArtistsToBrowse = false;
	private int mCurrentTab = RECOMMENDED;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		String[] dropdownValues = getResources().getStringArray(R.array.navigation);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, dropdownValues);
		getSupportActionBar().setListNavigationCallbacks(adapter, this);
		// The fragment comes from the activity_main layout, so this lookup must follow
		// setContentView; it becomes the handler's host before any load is launched.
		mArtistFragment = (ArtistListFragment) getSupportFragmentManager().findFragmentById(R.id.artist_list);
		mArtistFragment.setOnLoadContentHandler(this);
	}
	
	@Override
	protected void launchLoaderTask() {
		mArtistFragment.launchLoaderTask();
	}
	
	@Override
	public void onItemClick(Artist artist) {
		AnalyticsManager.trackEvent("recommended", "press", artist.getName());
		Intent intent = new Intent(this, BioActivity.class);
		intent.putExtra(EXTRA_ARTIST, artist.getName());
		intent.putExtra(EXTRA_ARTIST_ID, artist.getId());
		intent.putExtra(EXTRA_ARTIST_THUMBNAIL, artist.getThumbnailUrl());
		intent.putExtra(EXTRA_ARTIST_ORIGIN_API, artist.getOriginApi());
		startActivity(intent);
	}
	
	@Override
	public Object loadContent() throws IOException {
		List<Artist> res;
		// A null query (search closed) and an empty one (text cleared) both count as browsing.
		if (mSearchQuery == null || mSearchQuery.equals("")) {
			// Any tab position other than 0 falls through to favourites.
			if (mCurrentTab == RECOMMENDED) {
				res = DbApi.singleton().getRecommended();
			} else {
				res = DbApi.singleton().getFavourites();
			}
			// The flag is set for both tabs. Only browse loads update it; search
			// loads leave it as it was.
			mNoArtistsToBrowse = (res == null || res.size() == 0);
		} else {
			res = DbApi.singleton().getSearchResults(mSearchQuery);
		}
		return res;
	}
	
	@Override
	public void onContentLoaded(Object object) {
		// A null or empty result sets no adapter, so the previous list stays visible. The empty
		// view appears only when the last browse load found nothing, and this also holds when an
		// empty search follows an empty browse.
		List<Artist> result = (List<Artist>) object;
		if (result != null && result.size() > 0) {
			ArtistListAdapter adapter = new ArtistListAdapter(this, result);
			mArtistFragment.setAdapter(adapter);
		} else if (mNoArtistsToBrowse && mArtistFragment != null) {
			// The current tab is passed so the fragment can choose which empty view to show.
			mArtistFragment.loadInitialEmptyView(mCurrentTab);
		}
	}
	
	@Override
	public Type getContentType() {
		return new TypeToken<List<Artist>>(){}.getType();
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// itemPosition indexes R.array.navigation: 0 is recommended, and any other value is
		// treated as favourites.
		mCurrentTab = itemPosition;
		AnalyticsManager.trackEvent("recommended", "navigate", mCurrentTab == RECOMMENDED ? "recommended": "favourite");
		launchLoaderTask();
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the favourite tab reloads on each resume; the recommended tab keeps the list it
		// already loaded.
		if (mCurrentTab == FAVOURITE) {
			launchLoaderTask();
		}
	}
}
