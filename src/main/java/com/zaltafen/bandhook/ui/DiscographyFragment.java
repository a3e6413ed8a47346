/*
 * Shows an artist's albums in a grid. loadContent fetches the discography by artist id and name,
 * onContentLoaded wraps the result in a DiscographyAdapter, and a tapped album is passed to the
 * host activity through Callback, which BioActivity implements. getContentType describes the
 * response as a list of Album.
 */
package com.zaltafen.bandhook.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.adapter.DiscographyAdapter;
import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;
import com.zaltafen.bandhook.utils.ImageUtils;

import java.lang.reflect.Type;
import java.util.List;

public class DiscographyFragment extends BaseFragment implements BaseFragment.OnLoadContentHandler,
		AdapterView.OnItemClickListener {

	private GridView mGrid;
	private DiscographyAdapter mAdapter;
	private long mArtistId;
	private String mArtistName;

	public static DiscographyFragment instance(Artist artist){
		Bundle args = new Bundle();
		args.putLong(BioActivity.EXTRA_ARTIST_ID, artist.getId());
		args.putString(BioActivity.EXTRA_ARTIST_NAME, artist.getName());
		DiscographyFragment fragment = new DiscographyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLong yields 0 when the id argument is missing.
		mArtistId = getArguments().getLong(BioActivity.EXTRA_ARTIST_ID);
		mArtistName = getArguments().getString(BioActivity.EXTRA_ARTIST_NAME);
		setOnLoadContentHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discography, null);
		mGrid = (GridView) view.findViewById(R.id.content);
		ImageUtils.setOnScrollListener(mGrid);
		return view;
	}

	@Override
	public Object loadContent() {
		return DbApi.singleton().getDiscography(mArtistId, mArtistName);
	}

	@Override
	public void onContentLoaded(Object response) {
		if (response != null) {
			// The cast matches the List<Album> type returned by getContentType.
			List<Album> albums = (List<Album>) response;
			mAdapter = new DiscographyAdapter(getActivity(), albums);
			mGrid.setAdapter(mAdapter);
			// The click listener is set only after mAdapter exists, so onItemClick always has an
			// adapter to read from.
			mGrid.setOnItemClickListener(this);
		}
	}

	@Override
	public Type getContentType() {
		return new TypeToken<List<Album>>() {}.getType();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The host activity must implement Callback. A failed cast is rethrown with a message that
		// names this requirement.
		try {
			((Callback) getActivity()).onAlbumClick(mAdapter.getItem(position));
		} catch (final ClassCastException e) {
			throw new ClassCastException(
					"Parent activity must implement Discography callback interface");
		}
	}

	public interface Callback {
		public void onAlbumClick(Album album);
	}

}
