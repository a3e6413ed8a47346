/*
 * Shows an artist's images in a grid and opens a detail screen when one is tapped. The artist name
 * travels in the fragment arguments from instance() to onCreate, which registers the fragment as
 * its own content handler. loadContent fetches the images for that name from DbApi, and
 * onContentLoaded wraps the list in an ImagesAdapter set on the grid built in onCreateView. A tap
 * passes the adapter's URL list and the tapped position on to ImageDetailActivity.
 */
package com.zaltafen.bandhook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.adapter.ImagesAdapter;
import com.zaltafen.bandhook.managers.AnalyticsManager;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;
import com.zaltafen.bandhook.model.Image;
import com.zaltafen.bandhook.utils.ImageUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImagesFragment 
extends BaseFragment
implements BaseFragment.OnLoadContentHandler, AdapterView.OnItemClickListener
{
	private String mArtistName;
	private ImagesAdapter mAdapter;
	private GridView mGrid;
	
	
	public static Fragment instance(Artist artist) {
		Bundle bundle = new Bundle();
		// This key must match the one read back in onCreate, or the name arrives as null.
		bundle.putString("BioActivity:artistName", artist.getName());
		ImagesFragment fragment = new ImagesFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so the name is ready before any load is started for this
		// fragment.
		mArtistName = getArguments().getString("BioActivity:artistName");
		setOnLoadContentHandler(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_images, null);
		mGrid = (GridView) view.findViewById(R.id.content);
		mGrid.setOnItemClickListener(this);
		ImageUtils.setOnScrollListener(mGrid);
		return view;
	}
	
	@Override
	public Object loadContent() {
		return DbApi.singleton().getImages(mArtistName);
	}
	
	@Override
	public void onContentLoaded(Object object) {
		// With no attached activity there is no context for the adapter, so the result is dropped
		// and the grid stays empty.
		if (object != null && getActivity() != null) {
			List<Image> mImages = (List<Image>) object;
			mAdapter = new ImagesAdapter(getActivity(), mImages);
			mGrid.setAdapter(mAdapter);
		}
	}
	
	@Override
	public Type getContentType() {
		// The anonymous TypeToken subclass keeps the generic argument, so the Type is List<Image>
		// and not the raw List.
		return new TypeToken<List<Image>>(){}.getType();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is used as an index into this URL list, so the list must follow the
		// grid's item order; for position 3 the fourth URL is logged and sent.
		ArrayList<String> imagesArray = mAdapter.getUrlArray();		
		AnalyticsManager.trackEvent("images", "press", imagesArray.get(position));
		Intent i = new Intent(getActivity(), ImageDetailActivity.class);
		i.putExtra("ImageDetailActivity:extraSelected", position);
		i.putStringArrayListExtra("ImageDetailActivity:extraArtist", imagesArray);
		startActivity(i);		
	}
}
