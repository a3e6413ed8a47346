/*
 * Gives a view pager one ImageDetailFragment per image string in the list, with one page for each
 * list entry.
 */
package com.zaltafen.bandhook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zaltafen.bandhook.ui.ImageDetailFragment;

import java.util.List;

public class ImagesPagerAdapter extends FragmentPagerAdapter {
    private final List<String> mImages;

    public ImagesPagerAdapter(FragmentManager fm, List<String> images) {
        super(fm);
        mImages = images;
    }

    @Override
    public Fragment getItem(int i) {
        // The pager passes indexes from 0 to getCount() - 1, which map directly onto the list.
        return ImageDetailFragment.instance(mImages.get(i));
    }

    @Override
    public int getCount() {
        return mImages.size();
    }
}
