/*
 * Supplies one full-screen page per gallery item to a ViewPager. Each page is inflated, and its
 * image decoded from the item's path, only when the pager asks for that position. The inflated
 * view itself serves as the page key, which is why isViewFromObject compares the two directly and
 * destroyItem just removes it from the container.
 */
package com.ixvoro.remove.object.from.photo.gallery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvoro.remove.object.from.photo.R;

import java.util.ArrayList;

/*
    Pager adapter showing every gallery image full-screen
 */

public class FullImagePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<GalleryItem> items;
    private LayoutInflater inflater;

    public FullImagePagerAdapter(Context c, ArrayList<GalleryItem> items) {
        this.context = c;
        this.items = items;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly below.
        View view = inflater.inflate(R.layout.slidingimages_layout, container, false);
        assert view != null;

        ImageView imageView = (ImageView) view.findViewById(R.id.full_imgae_for_gallery_pager);
        // The whole file is decoded at full size each time the page is instantiated.
        imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).path));

        container.addView(view, 0);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
