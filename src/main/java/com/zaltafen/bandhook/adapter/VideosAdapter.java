/*
 * Fills list_item cells with each video's name and preview image, reading the public name and
 * image fields directly.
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
import com.zaltafen.bandhook.model.Video;
import com.zaltafen.bandhook.utils.ImageUtils;

import java.util.List;

/**
 * Video grid cells: preview image and title.
 */
public class VideosAdapter extends ArrayAdapter<Video> {

    public VideosAdapter(Context context, List<Video> videos) {
        super(context, R.layout.list_item, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when given one, and each call rewrites both the title and the
        // image, so no old video data stays.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        Video video = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(video.name);
        // The preview image URL goes to ImageUtils, which loads it into the cell with the cell's
        // progress bar.
        ImageUtils.loadImage((ImageView) convertView.findViewById(R.id.image), video.image,
                (ProgressBar) convertView.findViewById(R.id.progress_loading));
        return convertView;
    }
}
