/*
 * Lists the plain files directly inside the app directory, in reverse of the order listFiles
 * returns them, wraps each path in a GalleryItem and hands the list to a ViewPager through
 * FullImagePagerAdapter, opening on the page the "position" extra names.
 */
package com.ixvoro.remove.object.from.photo.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ixvoro.remove.object.from.photo.MediaUtils;
import com.ixvoro.remove.object.from.photo.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pager over the pictures that MyCreation lists, in the same order, opened at the
 * "position" extra.
 */
public class GalleryFullImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_full_image);

        ArrayList<GalleryItem> images = new ArrayList<GalleryItem>();
        // listFiles gives null when the folder is missing or unreadable, which leaves the pager
        // empty.
        File[] list = new File(MediaUtils.getAppDir()).listFiles();
        if (list != null) {
            for (int i = list.length - 1; i >= 0; i--) {
                // Skips folders such as the hidden .temp one, so the page count equals the file
                // count.
                if (list[i].isFile()) {
                    images.add(new GalleryItem(list[i].getAbsolutePath()));
                }
            }
        }

        ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new FullImagePagerAdapter(this, images));
        // Without the extra, the pager opens at the first page.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
