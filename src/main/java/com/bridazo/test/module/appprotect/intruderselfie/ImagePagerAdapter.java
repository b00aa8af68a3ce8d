/*
 * Supplies a ViewPager with one zoomable PhotoView per image path, loading each path through Glide
 * into a view that is added to the pager container at full size. The pager asks for pages by
 * position through instantiateItem and discards them through destroyItem, and isViewFromObject can
 * match them by identity because the view itself is the page key. getItemPosition reports every
 * page as moved, so any data-set change rebuilds them all.
 */
package com.bridazo.test.module.appprotect.intruderselfie;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public final class ImagePagerAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied, so changes made through this list show up on the next
     * getCount.
     */
    List<String> imagePaths;
    private Context context;
    /**
     * Optional; a null keeps PhotoView's own default scale type.
     */
    private ImageView.ScaleType scaleType;

    ImagePagerAdapter(Context context, List<String> imagePaths, ImageView.ScaleType scaleType) {
        this.imagePaths = imagePaths;
        this.context = context;
        this.scaleType = scaleType;
    }

    // Creates the page view for the given position, or null when it is out of range
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView;
        if (position >= 0 && position < imagePaths.size()) {
            String path =  imagePaths.get(position);
            photoView = new PhotoView(container.getContext());
            if (scaleType != null) {
                photoView.setScaleType(scaleType);
            }
            // A null or empty path skips loading and leaves a blank page; otherwise RESULT caches
            // the decoded, resized image on disk and dontAnimate shows it without a fade.
            if (!TextUtils.isEmpty(path))
                Glide.with(context).load(path).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).into(photoView);

            // The two -1 values are MATCH_PARENT for width and height, so the photo fills the
            // page.
            container.addView(photoView, -1, -1);
        } else {
            photoView = null;
        }
        return photoView;
    }

    /**
     * Unlike instantiateItem there is no range check, so a position outside 0..size-1 fails as
     * List.get does.
     */
    final String getImagePath(int position) {
        return imagePaths.get(position);
    }

    // Removes a page view from the container
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Page count
    @Override
    public final int getCount() {
        return imagePaths.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE: after notifyDataSetChanged the pager drops and
        // recreates every page, so removed or reordered paths never leave stale views.
        return -2;
    }

    /**
     * Returns the same value as getCount.
     */
    final int getItemCount() {
        return imagePaths.size();
    }
}
