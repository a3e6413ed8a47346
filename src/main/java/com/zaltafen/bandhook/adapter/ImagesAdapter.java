/*
 * Shows artist images in list_item cells with the caption hidden, and gives their URLs in order
 * for callers that need a plain list.
 */
package com.zaltafen.bandhook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.model.Image;
import com.zaltafen.bandhook.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Image grid cells without a caption.
 */
public class ImagesAdapter extends ArrayAdapter<Image> {

    public ImagesAdapter(Context context, List<Image> images) {
        super(context, R.layout.list_item, images);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
            // Hidden only at inflation, because recycled cells come from this adapter and already
            // have the caption gone.
            convertView.findViewById(R.id.name).setVisibility(View.GONE);
        }
        ImageUtils.loadImage((ImageView) convertView.findViewById(R.id.image),
                getItem(position).getUrl(), (ProgressBar) convertView.findViewById(R.id.progress_loading));
        return convertView;
    }

    /**
     * The image URLs in grid order.
     */
    public ArrayList<String> getUrlArray() {
        ArrayList<String> urls = new ArrayList<String>();
        // Reads through getItem, so the list follows the adapter's current contents and order, and
        // is empty when the adapter has no items.
        for (int i = 0; i < getCount(); i++) urls.add(getItem(i).getUrl());
        return urls;
    }
}
