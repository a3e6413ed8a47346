/*
 * Shows a swipeable full-screen gallery of the image URLs passed in EXTRA_IMAGES, opening at index
 * EXTRA_SELECTED. The title follows the adapter's page title. Save and share both write the
 * adapter's current bitmap with FileUtils.saveBitmap into a directory under "Bandhook". Save then
 * reports the outcome in a toast, while share opens a share dialog on the saved Uri. A tap on the
 * pager toggles the action bar and the low-profile system UI.
 */
package com.zaltafen.bandhook.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zaltafen.androidutils.IntentUtils;
import com.zaltafen.androidutils.async.ApplicationListener;
import com.zaltafen.androidutils.io.FileUtils;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.managers.AnalyticsManager;

import java.io.File;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	public static final String EXTRA_IMAGES = "ImageDetailActivity:extraArtist";
	public static final String EXTRA_SELECTED = "ImageDetailActivity:extraSelected";

	private UrlPagerAdapter mPagerAdapter;
	private GalleryViewPager mViewPager;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		mActionBar = getSupportActionBar();
		mActionBar.setIcon(null);
		mActionBar.setLogo(null);
		List<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
		int selected = getIntent().getIntExtra(EXTRA_SELECTED, 0);

		mPagerAdapter = new UrlPagerAdapter(this, images, this);
		mViewPager = (GalleryViewPager) findViewById(R.id.pager);
		// Keeps up to three pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(selected);
		// Called directly so the first page gets a title, since selecting the page that is already
		// current, such as 0, fires no page-change callback.
		onPageSelected(selected);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.image_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_save:
				// The analytics event is skipped for an empty title, but the save still goes
				// ahead.
				if (!TextUtils.isEmpty(getTitle())) {
					AnalyticsManager.trackEvent("image_detail", "save", getTitle().toString());
				}
				saveCurrentImage();
				break;
			case R.id.action_share:
				if (!TextUtils.isEmpty(getTitle())) {
					AnalyticsManager.trackEvent("image_detail", "share", getTitle().toString());
				}
				shareCurrentImage();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	private void saveCurrentImage() {
		saveImage("Bandhook", new ApplicationListener<Uri>() {

			@Override
			public void onActionPerformed(Uri result) {
				if (result != null) {
					Toast.makeText(ImageDetailActivity.this, R.string.image_saved, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ImageDetailActivity.this, R.string.image_not_saved,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void shareCurrentImage() {
		// Shared images go to a "shared" subdirectory inside the save directory.
		saveImage("Bandhook" + File.separator + "shared", new ApplicationListener<Uri>() {

			@Override
			public void onActionPerformed(Uri result) {
				if (result != null) {
					IntentUtils.showShareImageDialog(ImageDetailActivity.this,
							getString(R.string.share_via), result);
				} else {
					Toast.makeText(ImageDetailActivity.this, R.string.image_not_shared,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void saveImage(String directory, ApplicationListener<Uri> listener) {
		// The action-bar title is passed to saveBitmap as the artist, or an empty string when the
		// title is null.
		String artist = "";
		if (mActionBar.getTitle() != null) {
			artist = mActionBar.getTitle().toString();
		}
		// With no current image, a toast is shown and the listener is never called.
		if (mPagerAdapter == null || mPagerAdapter.getCurrentImage() == null) {
			Toast.makeText(this, R.string.image_not_saved, Toast.LENGTH_LONG).show();
		} else {
			FileUtils.saveBitmap(mPagerAdapter.getCurrentImage(), directory,
					artist, listener);
		}
	}

	@Override
	public void onClick(View v) {
		if (mActionBar.isShowing()) {
			mActionBar.hide();
			// The system UI visibility flags used here exist only from API 14.
			if (Build.VERSION.SDK_INT >= 14) {
				mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		} else {
			mActionBar.show();
			if (Build.VERSION.SDK_INT >= 14) {
				mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Reads the pager's current item rather than the position argument, which also makes the
		// direct call from onCreate work.
		setTitle(mPagerAdapter.getPageTitle(mViewPager.getCurrentItem()));
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

}
