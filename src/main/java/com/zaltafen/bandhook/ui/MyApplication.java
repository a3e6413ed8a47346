/*
 * Process-wide setup that runs when the application starts. It initialises the DbApi singleton
 * with the cache directory, configures the Universal Image Loader singleton and initialises
 * ContextManager. Only after all of that does it start NotificationsScheduler.
 */
package com.zaltafen.bandhook.ui;

import android.app.Application;
import android.graphics.Bitmap;

import com.zaltafen.androidutils.ContextManager;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.misc.NotificationsScheduler;
import com.zaltafen.bandhook.model.DbApi;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The singletons are set up before the scheduler starts, so the scheduler runs against an
		// initialised DbApi and image loader.
		initSingletons();
		new NotificationsScheduler(this).execute();
	}
	
	void initSingletons() {
		DbApi.init(getApplicationContext(), getCacheDir());
		
		// Create default options which will be used for every
		// displayImage(...) call if no options will be passed to this method
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(500))
			.resetViewBeforeLoading()
			.showImageForEmptyUri(R.drawable.image_mock)
			.showImageOnFail(R.drawable.image_mock)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// Initialize ImageLoader with new configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(20 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheExtraOptions(0, 0, Bitmap.CompressFormat.PNG, 0, null)
				.threadPoolSize(3)
				.memoryCache(new WeakMemoryCache())
				.build();

		// The image loader must be initialised before any displayImage call. The disc cache holds
		// 20 * 1024 * 1024 = 20,971,520 bytes, three threads load images, and RGB_565 uses 2 bytes
		// per pixel instead of 4. Empty or failing URIs show image_mock, and images fade in over
		// 500 ms.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
		// Receives the Application object, so the stored context lives as long as the process.
		ContextManager.init(this);
	}
}
