/*
 * Shows gallery items as thumbnails in a RecyclerView and reports taps to the supplied listener by
 * adapter position. Each holder caches its ImageView, and binding decodes the item's file and
 * installs a fresh click handler.
 */
package com.ixvoro.remove.object.from.photo.gallery;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvoro.remove.object.from.photo.R;

import java.util.ArrayList;

public final class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageHolder> {

    /**
     * Interface for all GalleryAdapter clicks
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final OnItemClickListener clickListener;
    /**
     * The caller's list is kept by reference, so later changes to it are what getItemCount and
     * binding see.
     */
    ArrayList<GalleryItem> items;

    public GalleryAdapter(ArrayList<GalleryItem> items, OnItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * This method called when we create new view
     */
    @Override
    public final ImageHolder onCreateViewHolder(ViewGroup c, int viewType) {
        View view = LayoutInflater.from(c.getContext())
                .inflate(R.layout.gallery_recycler_item, c, false);

        return new ImageHolder(view);
    }

    /**
     * @setOnClickListener - on the view
     */
    @Override
    public final void onBindViewHolder(ImageHolder h, final int position) {
        // The full file is decoded at its own size on every bind, including when a recycled holder
        // is rebound while scrolling.
        h.imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).path));

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The handler captures the position given at bind time, so it reports that index
                // until the holder is bound again; each bind replaces the previous listener.
                clickListener.onItemClick(position);
            }
        });
    }

    /**
     * Class of our gallery image
     */
    public final class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.gallery_recycler_image);
        }
    }
}
