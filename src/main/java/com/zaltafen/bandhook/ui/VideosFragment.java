/*
 * Shows an artist's videos in a grid and opens the tapped one. The artist name comes from the
 * fragment arguments and is used both to fetch the videos from DbApi and to search YouTube.
 * onContentLoaded builds the adapter and sets it on the grid from onCreateView, and onItemClick
 * reads URLs back from that adapter. The last grid item starts a YouTube app search for the
 * artist; every other item, and the last item when that search fails, opens the item's URL with
 * ACTION_VIEW.
 */
package com.zaltafen.bandhook.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.adapter.VideosAdapter;
import com.zaltafen.bandhook.managers.AnalyticsManager;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;
import com.zaltafen.bandhook.model.Video;
import com.zaltafen.bandhook.utils.ImageUtils;

import java.lang.reflect.Type;
import java.util.List;

public class VideosFragment 
extends BaseFragment
implements BaseFragment.OnLoadContentHandler, AdapterView.OnItemClickListener
{
	private final static String TAG = VideosFragment.class.getSimpleName();
	
	private String mArtistName;
	private VideosAdapter mAdapter;
	private GridView mGrid;
	
	
	public static VideosFragment instance(Artist artist) {
		Bundle bundle = new Bundle();
		bundle.putString("BioActivity:artistName", artist.getName());
		VideosFragment fragment = new VideosFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArtistName = getArguments().getString("BioActivity:artistName");
		setOnLoadContentHandler(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The scroll listener is not attached here; onContentLoaded adds it once the adapter is
		// set.
		View view = inflater.inflate(R.layout.fragment_video, null);
		mGrid = (GridView) view.findViewById(R.id.content);
		mGrid.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public Object loadContent() {
		return DbApi.singleton().getVideos(mArtistName);
	}
	
	@Override
	public void onContentLoaded(Object object) {
		if (object != null) {
			List<Video> videos = (List<Video>) object;
			// Any exception while building or attaching the adapter is logged at debug level and
			// leaves the grid empty.
			try {
				mAdapter = new VideosAdapter(getActivity(), videos);
				
				mGrid.setAdapter(mAdapter);
				ImageUtils.setOnScrollListener(mGrid);
			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
			}
		}
	}
	
	@Override
	public Type getContentType() {
		return new TypeToken<List<Video>>(){}.getType();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped item's URL is read up front because both the analytics event and the browser
		// fallback use it.
		String videoUrl = mAdapter.getItem(position).url;
		AnalyticsManager.trackEvent("videos", "press", videoUrl);
		boolean opened = false;

		// If last element open search in Youtube application
		if (position == mAdapter.getCount() - 1) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEARCH);
				intent.setPackage("com.google.android.youtube");
				intent.putExtra("query", mArtistName);
				// Starts the YouTube app in its own task rather than in this activity's task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				opened = true;
			} catch (ActivityNotFoundException e) {
				// Youtube application not available, fall back below
			}
		}

		// Fallback: open url in browser
		if (!opened) {
			Uri videoUri = Uri.parse(videoUrl);
			// ACTION_VIEW lets any app that handles this URI scheme open the video, for example a
			// browser for an http URL.
			Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
			startActivity(intent);
		}
	}
}
