/*
 * Shows one album's cover, duration, release date, label and track list, and drives track playback
 * through its adapter. instance packs the album id and API source into arguments that onCreate
 * reads back, and onCreate registers the fragment as BaseFragment's load handler, so BaseFragment
 * calls loadContent off the main thread and then onContentLoaded with the Album. onCreateView must
 * run before onContentLoaded, which fills the views it looks up. While resumed, the fragment
 * listens on the event bus and starts or stops the adapter's playback from stream events; pausing
 * stops playback and unregisters.
 */
package com.zaltafen.bandhook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltafen.androidutils.bus.BusProvider;
import com.zaltafen.androidutils.music.AudioStreamPlayerEvent;
import com.zaltafen.androidutils.views.NumericDisplayView;
import com.zaltafen.androidutils.views.PlayButtonView;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.adapter.AlbumAdapter;
import com.zaltafen.bandhook.managers.AnalyticsManager;
import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.model.DbApi;
import com.zaltafen.bandhook.utils.ImageUtils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AlbumFragment extends BaseFragment
        implements BaseFragment.OnLoadContentHandler, AdapterView.OnItemClickListener {

    private Album mAlbum;

    private long mAlbumId;
    private int mApiSource;
    private AlbumAdapter mAdapter;
    /**
     * True when the inflated layout has no infoLayout; the album info then sits in a list header,
     * and track click positions are shifted by one.
     */
    private boolean mIsPortrait;

    private ListView mTracks;
    private TextView mTitle, mReleaseDate, mLabel;
    private NumericDisplayView mDuration;
    private ImageView mImage;
    private View mImageFrame;
    private ProgressBar mImageProgress;

    public static AlbumFragment instance(long albumId, int apiSource) {
        Bundle bundle = new Bundle();
        bundle.putLong(AlbumActivity.EXTRA_ALBUM_ID, albumId);
        bundle.putInt(AlbumActivity.EXTRA_API_SOURCE, apiSource);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are the ones set by instance; getLong and getInt yield 0 if a key is absent.
        mAlbumId = getArguments().getLong(AlbumActivity.EXTRA_ALBUM_ID);
        mApiSource = getArguments().getInt(AlbumActivity.EXTRA_API_SOURCE);
        setOnLoadContentHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so bus events only arrive while the fragment is in
        // the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null until content has loaded, hence the check.
        if (mAdapter != null)
            mAdapter.stop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

        View view = inflater.inflate(R.layout.fragment_album, null);
        mTracks = (ListView) view.findViewById(R.id.tracklist);
        View infoHeader = view;

        // Layout with track list header
        mIsPortrait = (view.findViewById(R.id.infoLayout) == null);
        if (mIsPortrait) {
            // Passing the list as parent with attachToRoot false gives the header the list's
            // layout params without adding it as a child; addHeaderView with isSelectable false
            // keeps the header from receiving item clicks.
            infoHeader = inflater.inflate(R.layout.album_list_header, mTracks, false);
            mTracks.addHeaderView(infoHeader, null, false);
        }

        // Album info views
        mImage = (ImageView) infoHeader.findViewById(R.id.albumCover);
        mImageProgress = (ProgressBar) infoHeader.findViewById(R.id.progress_loading);
        mImageFrame = infoHeader.findViewById(R.id.albumCoverFrame);
        mDuration = (NumericDisplayView) infoHeader.findViewById(R.id.duration);
        mReleaseDate = (TextView) infoHeader.findViewById(R.id.releaseDate);
        mLabel = (TextView) infoHeader.findViewById(R.id.label);

        // Tablet specific layouts
        if (isTablet) {
            // The title view is looked up only on tablet layouts; elsewhere mTitle stays null and
            // onContentLoaded skips it.
            mTitle = (TextView) infoHeader.findViewById(R.id.title);
        }

        return view;
    }

    @Override
    public Object loadContent() throws IOException {
        // Runs on BaseFragment's background task; an IOException thrown here is caught there and
        // shown as a network error.
        return DbApi.singleton().getAlbumInfo(mAlbumId, mApiSource);
    }

    @Override
    public void onContentLoaded(Object content) {
        // The cast matches getContentType, which also lets BaseFragment rebuild the Album from
        // saved JSON after rotation.
        mAlbum = (Album)content;

        // Load image
        ImageUtils.loadImage(mImage, mAlbum.getThumbnailUrl("?size=big"), mImageProgress);

        mAdapter = new AlbumAdapter(getActivity(), mAlbum);
        mTracks.setAdapter(mAdapter);
        mTracks.setOnItemClickListener(this);

        // Set image click listener
        if (mImageFrame != null) {
            // The frame may be absent from a layout, so the listener is attached only when the
            // view was found; a tap opens ImageDetailActivity with a one-element URL list and
            // index 0 selected.
            mImageFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.trackEvent("album", "press", "album_image");
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(mAlbum.getThumbnailUrl("?size=big"));
                    Intent i = new Intent(getActivity(), ImageDetailActivity.class);
                    i.putExtra("ImageDetailActivity:extraArtist", urls);
                    i.putExtra("ImageDetailActivity:extraSelected", 0);
                    startActivity(i);
                }
            });
        }

        if (mTitle != null) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mAlbum.getTitle());
        }

        mDuration.setLeftText(mAlbum.getDurationMins());
        mDuration.setRightText(mAlbum.getDurationSecs());
        mReleaseDate.setText(mAlbum.getReleaseDate());
        mLabel.setText(mAlbum.getLabel());
    }

    @Override
    public Type getContentType() {
        // BaseFragment uses this as the Gson target type when restoring saved content.
        return Album.class;
    }

    @Subscribe
    public void onStreamMusicStatusChanged(AudioStreamPlayerEvent event) {
        // Events that arrive before the content has loaded are ignored, because there is no
        // adapter yet.
        if (mAdapter != null) {
            if (event.isPlaying)
                mAdapter.play();
            else
                mAdapter.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        PlayButtonView btn = (PlayButtonView)view.findViewById(R.id.playButton);

        // The header view takes the first position in portrait
        if (mIsPortrait)
            --position;

        // After the shift, position indexes getListTrack directly; e.g. the first track in
        // portrait arrives as position 1 and becomes 0.
        AnalyticsManager.trackEvent("album", "play", mAlbum.getTitle() + " - "+ mAlbum.getListTrack().get(position).getTitle());
        // The tapped row's play button is handed to the adapter so it can show the playing state
        // for that track.
        mAdapter.setButtonPlaying(position, btn);
    }
}
