/*
 * Displays artists in a grid whose adapter is supplied from outside, forwards item taps to the
 * hosting activity through Callback, and swaps in one of two empty-state views. setAdapter uses
 * the grid, so it needs onCreateView to have run; onCreateView reattaches a stored adapter when
 * the view is rebuilt. Starting a load first hides both empty views.
 */
package com.zaltafen.bandhook.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.adapter.ArtistListAdapter;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.utils.ImageUtils;

public class ArtistListFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private GridView mGrid;
    private ArrayAdapter<Artist> mAdapter;
    private View mFirstTimeEmpty =null , mFavouriteEmpty = null;

    public interface Callback {
        public void onItemClick(Artist artist);
    }

    /**
     * Requires mGrid, so it must be called after onCreateView.
     */
    public void setAdapter(ArtistListAdapter adapter) {
        mAdapter = adapter;
        mGrid.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_list, null);
        mGrid = (GridView)view.findViewById(R.id.content);
        mGrid.setOnItemClickListener(this);
        mFirstTimeEmpty = view.findViewById(R.id.emptyFirstTime);
        mFavouriteEmpty = view.findViewById(R.id.emptyFavourite);
        ImageUtils.setOnScrollListener(mGrid);
        if (mAdapter != null)
            mGrid.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The host activity must implement Callback; otherwise the failed cast is rethrown with an
        // explanatory message.
        try {
            ((Callback) getActivity()).onItemClick(mAdapter.getItem(position));
        } catch (ClassCastException ex) {
            throw new ClassCastException("Parent activity must implement Callback interface");
        }
    }

    @Override
    public void launchLoaderTask() {
        // Both empty views are hidden before the base class switches to its loading state.
        hideInitialEmptyView();
        super.launchLoaderTask();
    }

    /**
     * Clears any artists already shown before revealing the chosen empty view, so stale items
     * never appear beside it.
     */
    void loadInitialEmptyView(int typeEmpty) {
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Recommended: first time empty view, otherwise the favourites empty view
        if (typeEmpty == MainActivity.RECOMMENDED) {
            // Tapping the first-time view opens the search UI, but only when the host is a
            // SearchActivity.
            mFirstTimeEmpty.setVisibility(View.VISIBLE);
            mFirstTimeEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity parent = getActivity();
                    if (parent != null && parent instanceof SearchActivity)
                        ((SearchActivity) parent).showSearch();
                }
            });
        } else {
            mFavouriteEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void hideInitialEmptyView() {
        mFirstTimeEmpty.setVisibility(View.GONE);
        mFavouriteEmpty.setVisibility(View.GONE);
    }
}
