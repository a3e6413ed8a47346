/*
 * Shows one image from a URL with a loading spinner. instance sets the URL straight on the field
 * rather than in the arguments. onSaveInstanceState writes the URL out, and onCreate reads it
 * back, so a fragment recreated from saved state still knows which image to load.
 */
package com.zaltafen.bandhook.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.utils.ImageUtils;

public class ImageDetailFragment extends BaseFragment {
    private static final String EXTRA_IMAGE = "ImageDetailFragment:image";
    private String mImageUrl;

    public static ImageDetailFragment instance(String imageUrl){
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.mImageUrl = imageUrl;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment recreated from saved state starts with a null field, so the URL has to be
        // restored here before onCreateView loads it.
        if(savedInstanceState != null)
            mImageUrl = savedInstanceState.getString(EXTRA_IMAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_detail, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress_loading);
        ImageUtils.loadImage(imageView,mImageUrl,progress);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_IMAGE, mImageUrl);

    }
}
