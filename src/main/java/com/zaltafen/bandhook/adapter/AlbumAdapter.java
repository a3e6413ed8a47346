package com.zaltafen.bandhook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltafen.androidutils.music.AudioStreamPlayer;
import com.zaltafen.androidutils.music.MusicIntentUtils;
import com.zaltafen.androidutils.views.MenuView;
import com.zaltafen.androidutils.views.NumericDisplayView;
import com.zaltafen.androidutils.views.PlayButtonView;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.managers.AnalyticsManager;
import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.model.Track;

import java.util.List;

public class AlbumAdapter extends ArrayAdapter<Track> {
    private final int mLayoutResource;

    private final LayoutInflater mInflater;

    private final AudioStreamPlayer mPlayer;
    private final Album mAlbum;

    /**
     * -1 means no track is playing. Row positions are never negative.
     */
    private int mItemPlaying = -1;
    private PlayButtonView mViewPlaying;
    private List<Track> mTracks;

    /**
     * The player is a shared singleton, so stop() here also stops playback started elsewhere.
     */
    public AlbumAdapter(Context context, Album album) {
        super(context, R.layout.album_item, album.getListTrack());

        mLayoutResource = R.layout.album_item;
        mInflater = LayoutInflater.from(context);
        mPlayer = AudioStreamPlayer.singleton();
        mAlbum = album;
        mTracks = album.getListTrack();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResource, null);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.duration = (NumericDisplayView) convertView.findViewById(R.id.duration);
            holder.playButtonView = (PlayButtonView) convertView.findViewById(R.id.playButton);
            holder.menu = (MenuView) convertView.findViewById(R.id.menu);
            initPopupWindow(holder.menu);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the children views.
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the play state is set from the position on every bind. Otherwise a
        // reused row would keep another track's state.
        holder.playButtonView.setPlaying(position == mItemPlaying);

        // We save the current playing view as soon as we see it, avoiding a separate loop
        if (holder.playButtonView.isPlaying()) {
            mViewPlaying = holder.playButtonView;
        } else if (holder.playButtonView == mViewPlaying) {
            // The playing row's view now shows another track
            mViewPlaying = null;
        }

        Track track = getItem(position);
        holder.name.setText(track.getFullTitle());
        holder.duration.setLeftText(track.getDurationMins());
        holder.duration.setRightText(track.getDurationSecs());
        holder.playButtonView.setSource(track.getPreview());

        // Tag needed to retrieve the position when a menu button is pressed
        holder.menu.setTag(position);

        return convertView;
    }

    public void initPopupWindow(MenuView menuView) {
        String[] values = getContext().getResources().getStringArray(R.array.popup_share);
        // The third entry is a format string whose placeholder takes the album's source name.
        // apiSource 0 gives "Deezer" and any other value gives "7digital". The array needs at
        // least three entries.
        values[2] = String.format(values[2], mAlbum.getApiSource() == 0 ? "Deezer" : "7digital");

        // Our own way of initialising a menu item
        menuView.setListAdapter(new ArrayAdapter<String>(
                getContext(), R.layout.popup_menu_item_layout, android.R.id.text1, values));
        menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Expects an Integer tag holding the row position, as getView() sets on the menu.
                // A null tag throws on unboxing.
                int parentPosition = (Integer) parent.getTag();

                // Analytics
                String label = null;
                switch (position) {
                    case 0:
                        label = "google_play_option";
                        openOnPlayStore(parentPosition);
                        break;
                    case 1:
                        label = "spotify_option";
                        openOnSpotify(parentPosition);
                        break;
                    case 2:
                        label = "deezer_option";
                        openOnDeezer(parentPosition);
                        break;
                }

                AnalyticsManager.trackEvent("album", "press", label);
            }
        });
    }

    private void openOnSpotify(int position) {
        String query = mTracks.get(position).getArtist().getName() + " " + mTracks.get(position).getTitle();

        MusicIntentUtils.searchOnSpotify(getContext(), query, R.string.install_spotify);
    }

    private void openOnDeezer(int position) {
        MusicIntentUtils.openOnDeezer(getContext(), mTracks.get(position).getLink());
    }

    private void openOnPlayStore(int position) {
        String query = mTracks.get(position).getArtist().getName() + " " + mTracks.get(position).getTitle();
        // Spaces become '+' for the search query, so "Foo Bar" becomes "Foo+Bar".
        query = query.replaceAll(" ", "+");

        MusicIntentUtils.searchOnGooglePlay(getContext(), query, R.string.install_gplay);
    }

    /**
     * Pressing the playing row stops playback. Pressing another row resets the previous button,
     * starts the new preview and shows buffering until play() is called.
     */
    public void setButtonPlaying(int position, PlayButtonView buttonView) {
        if (position == mItemPlaying) {
            // Stop playing
            mItemPlaying = -1;
            mViewPlaying = null;
            mPlayer.stop();
            buttonView.setPlaying(false);
        } else {
            // Start playing
            mItemPlaying = position;
            // Reset last playing button
            if (mViewPlaying != null)
                mViewPlaying.setPlaying(false);
            mViewPlaying = buttonView;
            mPlayer.play(mViewPlaying.getSource());
            // Set to buffering
            mViewPlaying.setBuffering();
        }
    }
    /**
     * Moves the current button from buffering to playing. Does nothing when no button is tracked.
     */
    public void play() {
        if (mViewPlaying != null)
            mViewPlaying.setPlaying(true);
    }

    /**
     * The player is stopped even when no button is tracked.
     */
    public void stop() {
        if (mViewPlaying != null)
            mViewPlaying.setPlaying(false);
        mItemPlaying = -1;
        mPlayer.stop();
    }

    // Reuse it while scrolling because it can have many elements
    static class ViewHolder {
        TextView name;
        NumericDisplayView duration;
        PlayButtonView playButtonView;
        MenuView menu;
    }
}
