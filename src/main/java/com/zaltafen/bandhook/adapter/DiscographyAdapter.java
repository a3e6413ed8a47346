/*
 * Fills recycled list_item views with each album's title and cover, loading the cover through
 * ImageUtils with the cell's progress bar.
 */
package com.zaltafen.bandhook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.model.Album;
import com.zaltafen.bandhook.utils.ImageUtils;

import java.util.List;

/**
 * Album grid cells: cover and title.
 */
public class DiscographyAdapter extends ArrayAdapter<Album> {

    public DiscographyAdapter(Context context, List<Album> albums) {
        super(context, R.layout.list_item, albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view, and a reused view is overwritten with this
        // album's data.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        Album album = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(album.getTitle());
        // The "?size=big" argument is passed to the album's thumbnail lookup to pick a large cover
        // for the grid cell.
        ImageUtils.loadImage((ImageView) convertView.findViewById(R.id.image),
                album.getThumbnailUrl("?size=big"), (ProgressBar) convertView.findViewById(R.id.progress_loading));
        return convertView;
    }
}
