/*
 * Shows one artist's biography sections in a ViewPager, which the layout pairs with either a tab
 * strip, an action-bar dropdown or a side BioFragment. init builds the artist from intent extras.
 * When the artist did not come from DEEZER, it is first looked up by name on a background task,
 * and only then does setContent build the views. Tapping a related artist starts a new BioActivity
 * with the current artist as its parent. Back relaunches that parent with EXTRA_FROM_CHILD set, so
 * the parent's pager opens on its last page. The favourite state is read when the menu is created
 * and toggled from the menu item.
 */
package com.zaltafen.bandhook.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.PagerSlidingTabStrip;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.adapter.BioPagerAdapter;
import com.zaltafen.bandhook.managers.AnalyticsManager;
import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;

public class BioActivity extends BaseActivity implements ArtistListFragment.Callback, ActionBar.OnNavigationListener,
		ViewPager.OnPageChangeListener, DiscographyFragment.Callback {

	public static final String EXTRA_ARTIST_ID = "BioActivity:artistId";
	public static final String EXTRA_ARTIST_NAME = "BioActivity:artistName";
	private static final String PAGER_POSITION = "BioActivity:pagerPosition";
	/**
	 * The EXTRA_PARENT_* keys name both the intent extras and the saved-state entries, so a parent
	 * survives both a relaunch and a rotation.
	 */
	private static final String EXTRA_PARENT_ID = "BioActivity:parentArtistId";
	private static final String EXTRA_PARENT_NAME = "BioActivity:parentArtistName";
	private static final String EXTRA_PARENT_THUMBNAIL = "BioActivity:parentArtistThumbnail";
	private static final String EXTRA_FROM_CHILD = "BioActivity:fromChild";
	private ActionBar mActionBar;
	private ViewPager mPager;
	private PagerSlidingTabStrip mTabs;
	private BioPagerAdapter mPagerAdapter;
	/**
	 * The page to open: 0 by default, taken from saved state, or the last page when arriving from
	 * a child. It also seeds the dropdown selection.
	 */
	private int mPosition;
	/**
	 * mLargeScreen is true when the layout has an R.id.fragment_bio container. The bio then sits
	 * beside the pager, and albums open inside the adapter instead of in AlbumActivity.
	 */
	private boolean mLargeScreen, mIsFavourite;
	private MenuItem mFavoriteMenuItem;
	private Artist mArtist, mParentArtist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bio);
		init(savedInstanceState);
	}

	private void setContent(Bundle savedInstanceState) {
		// A parent id in the intent replaces any parent that init restored from saved state; -1
		// means the intent carries no parent.
		if (getIntent().getLongExtra(EXTRA_PARENT_ID, -1) != -1) {
			mParentArtist = new Artist(getIntent().getLongExtra(EXTRA_PARENT_ID, -1),
					getIntent().getStringExtra(EXTRA_PARENT_NAME), getIntent()
							.getStringExtra(EXTRA_PARENT_THUMBNAIL));
		}

		mActionBar = getSupportActionBar();
		// mArtist here is the one from the intent, or the artist found by name when the background
		// lookup succeeded.
		mActionBar.setTitle(mArtist.getName());
		mLargeScreen = findViewById(R.id.fragment_bio) != null;
		// Runs on every setContent, including each recreation after a rotation.
		DbApi.singleton().setAutomaticFavourite(mArtist.getId());

		// Initialize views
		String[] sections = getResources().getStringArray(R.array.sections);
		// The pager must exist before initTabs, because the tab strip attaches to mPager.
		initViewPager(sections, savedInstanceState);
		initTabs();

		// The dropdown is used only on small layouts that have no tab strip. With tabs present,
		// navigation is left to them.
		if (mLargeScreen) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_bio, BioFragment.instance(mArtist));
			ft.commit();
		} else if (mTabs == null) {
			initActionBarDropdown(sections);
		}
	}

	/**
	 * Runs in onCreate after setContentView, so setContent can find the layout's views.
	 */
	private void init(final Bundle savedInstanceState) {
		mPosition = 0;
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt(PAGER_POSITION, 0);
			// A parent is restored only when its name was saved, and onSaveInstanceState writes
			// the name only when mParentArtist is set.
			if (savedInstanceState.getString(EXTRA_PARENT_NAME) != null) {
				mParentArtist = new Artist(savedInstanceState.getLong(EXTRA_PARENT_ID),
						savedInstanceState.getString(EXTRA_PARENT_NAME),
						savedInstanceState.getString(EXTRA_PARENT_THUMBNAIL));
			}
		}

		// The id defaults to -1 when absent. Intents from onBackPressed carry no image or
		// originApi, so originApi defaults to DEEZER and content is built directly.
		mArtist = new Artist(getIntent().getLongExtra("MainActivity:extraArtistId", -1),
				getIntent().getStringExtra("MainActivity:extraArtist"),
				getIntent().getStringExtra("MainActivity:extraArtistImage"));

		// Artists from Deezer are complete; others are looked up by name first
		if (getIntent().getIntExtra("MainActivity:originApi", DbApi.DEEZER) == DbApi.DEEZER) {

			setContent(savedInstanceState);
		} else {
			// onPostExecute runs on the UI thread, so setContent can touch views there once the
			// lookup has finished.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// setContent reads this artist's name and id. When the lookup finds no artist,
					// the one from the intent stays, and the sections are looked up by its name.
					Artist found = DbApi.singleton().getArtistByName(mArtist.getName());
					if (found != null) {
						mArtist = found;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					setContent(savedInstanceState);
				}

			}.execute();
		}
	}

	@SuppressWarnings("deprecation")
	private void initViewPager(String[] sections, Bundle savedInstanceState) {
		mPager = (ViewPager) findViewById(R.id.pager);
		if (mPager != null) {
			mPagerAdapter = new BioPagerAdapter(sections, getSupportFragmentManager(), mArtist,
					mLargeScreen);
			if (savedInstanceState != null) {
				// Reattaches the DiscographyFragment that onSaveInstanceState stored under the
				// same class-name key.
				mPagerAdapter.setFragmentDiscography(getSupportFragmentManager().getFragment(
						savedInstanceState, DiscographyFragment.class.getName()));
			}
			if (getIntent().getBooleanExtra(EXTRA_FROM_CHILD, false)) {
				// Overrides any saved position with the last page. For example, an adapter count
				// of 3 opens page 2.
				mPosition = mPagerAdapter.getCount() - 1;
			}
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mPosition);
			// Page changes call onPageSelected, which keeps the dropdown selection in step with
			// the pager.
			mPager.setOnPageChangeListener(this);
			mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.defaultMargin));
		}
	}

	private void initTabs() {
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		if (mTabs != null) {
			mTabs.setViewPager(mPager);
			mTabs.setTextColorResource(R.color.lightText);
		}
	}

	private void initActionBarDropdown(String[] sections) {
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, sections);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mActionBar.setListNavigationCallbacks(adapter, this);
		mActionBar.setSelectedNavigationItem(mPosition);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.biography, menu);
		mFavoriteMenuItem = menu.findItem(R.id.action_favourite);
		// The favourite state is read fresh from DbApi each time the menu is built, and
		// mFavoriteMenuItem must be set before updateFavouriteMenuItem runs.
		mIsFavourite = DbApi.singleton().isFavourite(mArtist);
		updateFavouriteMenuItem();
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without a pager (none in the layout, or the artist lookup still running), the position
		// restored or given stays.
		outState.putInt(PAGER_POSITION, mPager != null ? mPager.getCurrentItem() : mPosition);
		if (mPagerAdapter != null) {
			// Stores the adapter's discography fragment so that initViewPager can hand it back to
			// a new adapter.
			getSupportFragmentManager().putFragment(outState,
					DiscographyFragment.class.getName(), mPagerAdapter.getFragmentDiscography());
		}
		if (mParentArtist != null) {
			outState.putLong(EXTRA_PARENT_ID, mParentArtist.getId());
			outState.putString(EXTRA_PARENT_NAME, mParentArtist.getName());
			outState.putString(EXTRA_PARENT_THUMBNAIL, mParentArtist.getThumbnailUrl());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home is consumed only when the adapter handles back on the current page.
				// Otherwise it falls through to super.
				boolean backSelected = mPagerAdapter != null && mPagerAdapter.onAlbumBack(mPager.getCurrentItem());
				if (backSelected) {
					return result;
				}
				break;
			case R.id.action_favourite:
				DbApi.singleton().switchFavourite(mArtist);
				// The local flag is flipped instead of re-reading DbApi. The favourite branch also
				// falls through to super, whose result is returned.
				mIsFavourite = !mIsFavourite;
				updateFavouriteMenuItem();
				String action = mIsFavourite ? "favourite" : "unfavourite";
				AnalyticsManager.trackEvent("action_bar", action, mArtist.getName());
				break;
		}
		result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	public void onBackPressed() {
		// The adapter gets the first chance to handle back. Only when it declines does the parent
		// or normal back handling apply.
		if (mPagerAdapter == null || !mPagerAdapter.onAlbumBack(mPager.getCurrentItem())) {
			if (mParentArtist != null) {
				// The relaunch intent carries no parent extras, so the parent opens without a
				// parent of its own. For example, going A to B to C and then back from C gives B,
				// and back from B leaves the screen.
				Intent intent = new Intent(this, BioActivity.class);
				intent.putExtra("MainActivity:extraArtist", mParentArtist.getName());
				intent.putExtra("MainActivity:extraArtistId", mParentArtist.getId());
				intent.putExtra(EXTRA_FROM_CHILD, true);
				startActivity(intent);
				finish();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onItemClick(Artist artist) {
		AnalyticsManager.trackEvent("related", "press", artist.getName());
		Intent intent = new Intent(this, BioActivity.class);
		intent.putExtra("MainActivity:extraArtist", artist.getName());
		intent.putExtra("MainActivity:extraArtistId", artist.getId());
		intent.putExtra("MainActivity:extraArtistImage", artist.getThumbnailUrl());
		intent.putExtra("MainActivity:originApi", artist.getOriginApi());
		intent.putExtra(EXTRA_PARENT_ID, mArtist.getId());
		intent.putExtra(EXTRA_PARENT_NAME, mArtist.getName());
		intent.putExtra(EXTRA_PARENT_THUMBNAIL, mArtist.getThumbnailUrl());
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// A dropdown choice moves the pager, which in turn fires onPageSelected.
		mPager.setCurrentItem(itemPosition);
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		getSupportActionBar().setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onAlbumClick(Album album) {
		AnalyticsManager.trackEvent("discography", "press",
				mArtist.getName() + " - " + album.getTitle());
		// On large layouts the adapter shows the album in place, using its id and API source.
		// Otherwise AlbumActivity opens with request code 0.
		if (mLargeScreen) {
			mPagerAdapter.showAlbum(album.getId(), album.getApiSource());
		} else {
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("AlbumActivity:albumId", album.getId());
			intent.putExtra("AlbumActivity:albumTitle", album.getTitle());
			intent.putExtra("AlbumFragment:apiSource", album.getApiSource());
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Both the title and the icon follow mIsFavourite.
	 */
	private void updateFavouriteMenuItem() {
		mFavoriteMenuItem.setTitle(mIsFavourite ? R.string.action_remove_favourite
				: R.string.action_add_favourite);
		mFavoriteMenuItem.setIcon(mIsFavourite ? R.drawable.ic_action_important
				: R.drawable.ic_action_not_important);
	}
}
