/*
 * Feeds a view pager with an artist's pages: bio, discography, images, videos and similar. On
 * large screens the bio page is left out by shifting every pager position up by one. The
 * discography slot is kept in a field so showAlbum can swap it for an album page and onAlbumBack
 * can swap it back. After each swap, getItemPosition reports the replaced page as gone so the
 * pager rebuilds it.
 */
package com.zaltafen.bandhook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.ui.AlbumFragment;
import com.zaltafen.bandhook.ui.BioFragment;
import com.zaltafen.bandhook.ui.DiscographyFragment;
import com.zaltafen.bandhook.ui.ImagesFragment;
import com.zaltafen.bandhook.ui.SimilarFragment;
import com.zaltafen.bandhook.ui.VideosFragment;

public class BioPagerAdapter extends FragmentPagerAdapter {
    private final Artist mArtist;
    private final String[] mTitles;
    /**
     * Fragment for slot 1, either a DiscographyFragment or an AlbumFragment; getItem returns this
     * fragment rather than building a new one.
     */
    private Fragment mFragmentDiscography;
    private final boolean mLargeScreen;
    private final FragmentManager mFragmentManager;

    public BioPagerAdapter(String[] titles, FragmentManager fragmentManager,
                           Artist artist, boolean largeScreen) {
        super(fragmentManager);

        mArtist = artist;
        mLargeScreen = largeScreen;
        mTitles = titles;
        mFragmentManager = fragmentManager;

        // Both arguments shift to slot 1, and the field is still null at this point, so getItem
        // creates the DiscographyFragment here.
        mFragmentDiscography = getItem(mLargeScreen ? 0 : 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Shift the position to match getItem()
        position = mLargeScreen ? position + 1 : position;
        return mTitles[position];
    }

    @Override
    public int getCount() {
        int length = mTitles.length;
        // The Bio page is not part of the pager on large screens
        return mLargeScreen ? length - 1 : length;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;

        // Shift the position to skip the Bio page on large screens
        i = mLargeScreen ? i + 1: i;

        // For example, on a large screen pager position 0 becomes slot 1 and shows the
        // discography; any slot above 4 returns null.
        switch (i) {
            case 0:
                fragment = BioFragment.instance(mArtist);
                break;
            case 1:
                if (mFragmentDiscography == null)
                    mFragmentDiscography = DiscographyFragment.instance(mArtist);
                fragment = mFragmentDiscography;
                break;
            case 2:
                fragment = ImagesFragment.instance(mArtist);
                break;
            case 3:
                fragment = VideosFragment.instance(mArtist);
                break;
            case 4:
                fragment = SimilarFragment.instance(mArtist);
                break;
            default:
                fragment = null;
        }

        return fragment;
    }

    public void showAlbum(long albumId, int apiSource) {
        // The old slot-1 fragment is removed from the manager first. notifyDataSetChanged then
        // makes the pager call getItemPosition, which marks the old page gone, and getItem returns
        // the new album fragment.
        mFragmentManager.beginTransaction().remove(mFragmentDiscography).commit();
        mFragmentDiscography = AlbumFragment.instance(albumId, apiSource);
        notifyDataSetChanged();
    }

    private void hideAlbum() {
        mFragmentManager.beginTransaction().remove(mFragmentDiscography).commit();
        mFragmentDiscography = DiscographyFragment.instance(mArtist);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Recreate the discography page when it flips between the album and the discography
        if ((object instanceof DiscographyFragment && mFragmentDiscography instanceof AlbumFragment) ||
                (object instanceof AlbumFragment && mFragmentDiscography instanceof DiscographyFragment)) {
            // Returning POSITION_NONE makes the pager drop the stale fragment and fetch the
            // current mFragmentDiscography through getItem.
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    public boolean onAlbumBack(int position) {
        // Shift the position to match getItem()
        position = mLargeScreen ? position + 1 : position;

        // Hide the opened album if the back button is pressed.
        boolean backConsumed = false;
        // Back is consumed only on the discography slot while an album is open; otherwise false
        // lets the caller handle it.
        if (position == 1 && mFragmentDiscography instanceof AlbumFragment) {
            hideAlbum();
            backConsumed = true;
        }

        return backConsumed;
    }

    /**
     * Replaces the slot-1 fragment without notifying the pager, so the change shows only when
     * getItem is next called.
     */
    public void setFragmentDiscography(Fragment fragment) {
        mFragmentDiscography = fragment;
    }

    public Fragment getFragmentDiscography() {
        return mFragmentDiscography;
    }
}
