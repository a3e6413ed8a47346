/*
 * Shows a progress bar while an image loads and hides it when loading ends in any way. The image
 * loader calls these callbacks. Only a failed load is passed on, to the optional ErrorListener.
 * The progress bar must not be null, because every callback changes its visibility, but the error
 * listener may be null.
 */
package com.zaltafen.bandhook.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ProgressUpdateListener implements ImageLoadingListener {

    /**
     * Gets the URI, target view and failure reason of each failed load, after the progress bar has
     * already been hidden.
     */
    public interface ErrorListener {
        public void commitError(String imageUri, View view, FailReason failReason);
    }

    private final ProgressBar mProgress;
    private final ErrorListener mListener;

    public ProgressUpdateListener(ProgressBar progress, ErrorListener listener) {
        mProgress = progress;
        mListener = listener;
    }

    private void showProgress(){
        mProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        // GONE rather than INVISIBLE, so the hidden bar also gives up its layout space.
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingStarted(String string, View view) {
        showProgress();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        hideProgress();
    }

    @Override
    public void onLoadingCancelled(String string, View view) {
        hideProgress();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        hideProgress();
        if (mListener != null) mListener.commitError(imageUri, view, failReason);
    }
}
