/*
 * Lists artists related to the one whose id and name arrive in the fragment arguments, reusing
 * ArtistListFragment's list. onCreate reads both values and registers the fragment as its own
 * content handler. loadContent asks DbApi for up to Constants.MAX_SIMILAR related artists, and
 * onContentLoaded wraps them in an ArtistListAdapter.
 */
package com.zaltafen.bandhook.ui;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.zaltafen.bandhook.Constants;
import com.zaltafen.bandhook.adapter.ArtistListAdapter;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class SimilarFragment 
extends ArtistListFragment 
implements BaseFragment.OnLoadContentHandler
{
	private String mArtistName;
	private long mArtistId;
	
	public static SimilarFragment instance(Artist artist) {
		Bundle bundle = new Bundle();
		bundle.putLong("BioActivity:artistId", artist.getId());
		bundle.putString("BioActivity:artistName", artist.getName());
		SimilarFragment fragment = new SimilarFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLong returns 0 when the key is absent, and loadContent treats that id as "nothing to
		// look up".
		mArtistId = getArguments().getLong("BioActivity:artistId");
		mArtistName = getArguments().getString("BioActivity:artistName");
		setOnLoadContentHandler(this);
	}
	
	@Override
	public Object loadContent() throws IOException {
		// An id of 0 returns null without calling DbApi, and onContentLoaded then leaves the list
		// unset.
		return mArtistId != 0 ? 
				DbApi.singleton().getRelatedArtists(mArtistId, mArtistName, Constants.MAX_SIMILAR, false) 
				: null;
	}
	
	@Override
	public void onContentLoaded(Object object) {
		if (object != null) {
			ArtistListAdapter adapter = new ArtistListAdapter(getActivity(), (List<Artist>) object);
			setAdapter(adapter);
		}
	}
	
	@Override
	public Type getContentType() {
		return new TypeToken<List<Artist>>(){}.getType();
	}

}
