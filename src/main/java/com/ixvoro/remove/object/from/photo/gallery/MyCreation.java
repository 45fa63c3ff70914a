/*
 * Shows every file directly inside <external root>/touchretouch in a three-column grid, or a text
 * view when there is none. The list is rebuilt in onStart rather than onCreate, so files saved
 * while the activity was hidden appear on return. Tapping a tile starts GalleryFullImage with the
 * tapped index as the "position" extra.
 */
package com.ixvoro.remove.object.from.photo.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.remove.object.from.photo.R;

import java.io.File;
import java.util.ArrayList;

public class MyCreation extends Activity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    TextView emptyView;
    GalleryAdapter adapter;
    ArrayList<GalleryItem> images;

    /*
    Handle back-press event
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /*
    Activity lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pipgallery);

        recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        emptyView = (TextView) findViewById(R.id.text_view);

        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        images = new ArrayList<GalleryItem>();
    }

    /*
    *Instart we will load images to gallery
    * */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, so the old entries must be dropped first or
        // they would be listed twice.
        images.clear();
        boolean galleryFind = false;
        File root = Environment.getExternalStorageDirectory();
        String folderPath = root.getAbsolutePath() + "/touchretouch";
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdir();
        }
        // galleryFind stays false only if the path is still not a directory, for example when
        // mkdir failed; no adapter is built then, and the empty view shows.
        if (file.isDirectory()) {
            galleryFind = true;
            // Only files are added: subdirectories such as .temp are skipped.
            File list[] = file.listFiles();
            // listFiles gives null when the folder can't be read: the list stays empty.
            if (list == null) {
                list = new File[0];
            }
            // The loop walks the listing backwards, so the grid shows files in the reverse of
            // listFiles order, and the index sent on click refers to this reversed list.
            for (int i = list.length - 1; i >= 0; i--) {
                if (list[i].isFile()) {
                    images.add(new GalleryItem(list[i].getAbsolutePath()));
                }
            }
        }

        if (galleryFind) {
            adapter = new GalleryAdapter(images, new GalleryAdapter.OnItemClickListener() {
                /*after user will click on image, we will open full-screen gallery*/
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(MyCreation.this, GalleryFullImage.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

        if (images.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // A new adapter is set on each onStart, so the grid is rebuilt from the freshly loaded
            // list.
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }
}
