package com.zaltafen.bandhook.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltafen.androidutils.HttpUtils;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.model.Artist;
import com.zaltafen.bandhook.model.DbApi;
import com.zaltafen.bandhook.model.Thumbnailable;
import com.zaltafen.bandhook.utils.ImageUtils;

import java.io.IOException;
import java.util.List;

/**
 * Artist rows whose images load asynchronously. A corrected thumbnail is stored on the artist, so
 * the lookup runs only until one is known.
 */
public class ArtistListAdapter extends ArrayAdapter<Artist> {
    private final int mTextViewResourceId;

    private final LayoutInflater mInflater;

    public ArtistListAdapter(Context context, List<Artist> objects) {
        super(context, R.layout.list_item, objects);

        mTextViewResourceId = R.layout.list_item;
        mInflater = LayoutInflater.from(context);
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
            convertView = mInflater.inflate(mTextViewResourceId, null);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            // -1 never matches a real position, so the first bind always fills the row.
            holder.position = -1;
            holder.text = (TextView) convertView.findViewById(R.id.name);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.loading = (ProgressBar) convertView.findViewById(R.id.progress_loading);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }

        // Only rebind the row when it now shows a different position
        if (holder.position != position) {
            // Clears the old bitmap and shows the spinner, so a recycled row does not show the
            // previous artist's image while the new one loads.
            holder.image.setImageBitmap(null);
            holder.loading.setVisibility(View.VISIBLE);
            holder.text.setText(getItem(position).getName());
            loadArtistImage(position, holder);
            holder.position = position;
        }

        return convertView;
    }

    private void loadArtistImage(final int position, final ViewHolder holder) {
        final Artist artist = getItem(position);

        if (artist.hasCorrectThumbnail()) {
            // The correct thumbnail is already known
            setArtistImageInView(artist.getThumbnailUrl("?size=big"), holder);
        } else {
            // Resolves the redirect of the small thumbnail URL off the UI thread. If it points to
            // a placeholder image, the first album cover from the discography is used instead.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String correctThumbnail = null;
                    try {
                        String thumbnailResource = HttpUtils.getRedirectedUrl(params[0]);

                        if (Thumbnailable.isMockThumbnail(thumbnailResource)) {
                            // Thumbnail resource is not available, so take the 1st album cover as image
                            List<Album> albums = DbApi.singleton().
                                    getDiscography(artist.getId(), artist.getName(), true);

                            if (albums != null && albums.size() > 0)
                                correctThumbnail = albums.get(0).getThumbnailUrl();
                        } else {
                            correctThumbnail = artist.getThumbnailUrl();
                        }
                    } catch (IOException ignored) {
                    }

                    // Stays null when an IOException occurs or the artist has no albums.
                    return correctThumbnail;
                }

                @Override
                protected void onPostExecute(String thumbnail) {
                    // onPostExecute runs on the UI thread, so the view is updated here, unless the
                    // row has been recycled for another artist meanwhile.
                    artist.setCorrectedThumbnail(thumbnail);
                    if (holder.position == position) {
                        setArtistImageInView(artist.getThumbnailUrl("?size=big"), holder);
                    }
                }
            }.execute(getItem(position).getThumbnailUrl("?size=small"));
        }
    }

    private void setArtistImageInView(final String correctThumbnail, final ViewHolder holder) {
        ImageUtils.loadImage(holder.image, correctThumbnail, holder.loading);
    }

    static class ViewHolder {
        int position;
        TextView text;
        ImageView image;
        ProgressBar loading;
    }
}
