/*
 * Base activity that adds an action bar search box and keeps its text in mSearchQuery, which
 * subclasses in the same package read. Typing only updates the query. Submitting or closing the
 * search calls the abstract launchLoaderTask, so the subclass reloads with the current query, or
 * with null after closing. The query and whether it was submitted are saved with the instance
 * state and restored in onCreate. setSearchView then reopens the box with that text when the menu
 * is built and keeps focus off it if the query had been submitted.
 */
package com.zaltafen.bandhook.ui;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.zaltafen.androidutils.StringUtils;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.managers.AnalyticsManager;

public abstract class SearchActivity 
extends BaseActivity
implements SearchView.OnQueryTextListener
{
	private static final String KEY_SEARCH_QUERY = "SearchActivity:searchQuery";
	private static final String KEY_QUERY_SUBMITTED = "SearchActivity:querySubmitted";
	
	private MenuItem mSearchItem;
	private SearchView mSearchView;
	private boolean mQuerySubmitted;
	/**
	 * Package-private so MainActivity can read it; null means no search is active.
	 */
	String mSearchQuery;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Null when no query was saved, which is always the case for an empty query, so the
			// box then stays closed.
			mSearchQuery = savedInstanceState.getString(KEY_SEARCH_QUERY);
			mQuerySubmitted = savedInstanceState.getBoolean(KEY_QUERY_SUBMITTED);
		}
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		AnalyticsManager.trackEvent("action_bar","search", query);
		// Reloads with the text already stored by onQueryTextChange; the query argument itself is
		// only logged.
		launchLoaderTask();
		mQuerySubmitted = true;
		mSearchView.clearFocus();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Called on every keystroke; nothing is loaded until submit.
		mSearchQuery = newText;
		mQuerySubmitted = false;
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.main, menu);
		mSearchItem =  menu.findItem(R.id.action_search);
		setSearchView();
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		// The home arrow is shown only while the search box is open, so tapping it closes the
		// search.
		case android.R.id.home:
			hideSearchView();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	private void setSearchView() {
		mSearchView = (SearchView) mSearchItem.getActionView();
		mSearchView.setQueryHint(getString(R.string.artist_name));
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		});
		if (mSearchQuery != null) {
			// setQuery fires onQueryTextChange, which clears mQuerySubmitted, so the restored flag
			// is kept here and put back afterwards.
			boolean mPrevSubmitted = mQuerySubmitted;
			mSearchView.setIconified(false);
			mSearchView.setQuery(mSearchQuery, false);
			mQuerySubmitted = mPrevSubmitted;
			if (mQuerySubmitted) {
				mSearchView.clearFocus();
			}
		}
		// Restyles the ActionBarSherlock search plate; the abs__search_plate view must be inside
		// the SearchView.
		mSearchView.findViewById(R.id.abs__search_plate).setBackgroundResource(R.drawable.textfield_searchview_holo_dark);
	}
	
	/**
	 * Works only after onCreateOptionsMenu has run, because mSearchView is set there.
	 */
	public void showSearch() {
		mSearchView.setIconified(false);
		mSearchView.requestFocus();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open search box, and only leaves the activity once the box is
		// iconified.
		if (mSearchView != null && !mSearchView.isIconified()) {
			hideSearchView();
		} else {
			super.onBackPressed();
		}
	}
	
	private void hideSearchView() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mSearchView.onActionViewCollapsed();
		// This also fires onQueryTextChange with an empty string; the next line then sets the
		// query to null before the reload puts the subclass back in browse mode.
		mSearchView.setQuery("", false);
		mSearchQuery = null;
		launchLoaderTask();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty query is not saved, so after a restore it reads as null and the search box is
		// not reopened.
		if (!StringUtils.isNullOrEmpty(mSearchQuery)) {
			outState.putString(KEY_SEARCH_QUERY, mSearchQuery);
		}
		outState.putBoolean(KEY_QUERY_SUBMITTED, mQuerySubmitted);
	}
	
	protected abstract void launchLoaderTask(); 

}
