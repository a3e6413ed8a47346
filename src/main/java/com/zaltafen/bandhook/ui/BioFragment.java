/*
 * Shows an artist's biography text and image through BaseFragment's content-loading hooks.
 * loadContent fetches the artist info by name, onContentLoaded fills the views, and getContentType
 * supplies the Artist type built with Gson's TypeToken. Tapping the image opens
 * ImageDetailActivity on a one-image list.
 */
package com.zaltafen.bandhook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.managers.AnalyticsManager;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;
import com.zaltafen.bandhook.utils.ImageUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BioFragment extends BaseFragment implements BaseFragment.OnLoadContentHandler {

	private ImageView mImage;
	private View mImageFrame;
	private TextView mBioText;
	private String mArtistName;
	private ProgressBar mImageProgress;

	/**
	 * Only the name is stored in the arguments, so the info is always looked up by name, never by
	 * id.
	 */
	public static BioFragment instance(Artist artist) {
		Bundle args = new Bundle();
		args.putString(BioActivity.EXTRA_ARTIST_NAME, artist.getName());
		BioFragment fragment = new BioFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArtistName = getArguments().getString(BioActivity.EXTRA_ARTIST_NAME);
		// Registers itself so BaseFragment calls loadContent and onContentLoaded on this fragment.
		setOnLoadContentHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bio, null);

		mImage = (ImageView) view.findViewById(R.id.artistImage);
		mImageFrame = view.findViewById(R.id.artistImageFrame);
		mBioText = (TextView) view.findViewById(R.id.artistBio);
		// Lets links in the HTML biography respond to taps.
		mBioText.setMovementMethod(LinkMovementMethod.getInstance());
		mImageProgress = (ProgressBar) view.findViewById(R.id.progress_loading);
		return view;
	}

	@Override
	public Object loadContent() {
		return DbApi.singleton().getArtistInfo(mArtistName);
	}

	@Override
	public void onContentLoaded(Object response) {
		final Artist artist = (Artist) response;
		// A null response leaves the text and image empty.
		if (artist != null) {

			mBioText.setText(Html.fromHtml(artist.getBiography()));
			ImageUtils.loadImage(mImage, artist.getThumbnailUrl(),mImageProgress);
			mImageFrame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsManager.trackEvent("biography", "press", "bio_image");
					// The list has a single URL, so index 0 is the only page to select.
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(artist.getThumbnailUrl());
					Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
					intent.putExtra(ImageDetailActivity.EXTRA_IMAGES, urls);
					intent.putExtra(ImageDetailActivity.EXTRA_SELECTED, 0);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public Type getContentType() {
		return new TypeToken<Artist>() {}.getType();
	}
}
