package com.zaltafen.bandhook.utils;

import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.zaltafen.bandhook.listener.ProgressUpdateListener;

public class ImageUtils {

    /**
     * Loads the image with the default options, showing the progress bar until it is done.
     */
    public static void loadImage(ImageView image, String url, ProgressBar progress) {
        ImageLoader.getInstance().displayImage(url, image, new ProgressUpdateListener(progress, null));
    }

    /**
     * Pauses image loading while the list is flung.
     */
    public static void setOnScrollListener(AbsListView list) {
        list.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }
}
