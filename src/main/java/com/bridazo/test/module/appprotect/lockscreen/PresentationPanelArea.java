/*
 * Holds the views of an ad presentation panel: a ViewPager with its CardPagerAdapter, an ad image
 * and a title. It also holds the state PresentationPageListener reads and updates, namely the
 * optional PageChangeListener and the set of visited ad pages. A quintic ease-out interpolator and
 * a Scroller that forces a 500 ms duration are declared for driving pager scrolls.
 */
package com.bridazo.test.module.appprotect.lockscreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class PresentationPanelArea extends RelativeLayout {
    public ViewPager adsPager;
    public CardPagerAdapter adapter;
    public ImageView adImage;
    public TextView adTitle;


    PageChangeListener pageListener;

    // positions of ad card pages that have been selected
    Set<Integer> visitedPages = new HashSet<Integer>();
    static int lastSelectedPage = -1;

    public PresentationPanelArea(final Context context) {
        super(context);
    }

    public PresentationPanelArea(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PresentationPanelArea(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void resetState() {
    }

    public static void releaseState() {
    }

    public int getAdsPagerCurrentItem() {
        // Returns -1 while no pager has been assigned.
        return adsPager == null ? -1 : adsPager.getCurrentItem();
    }

    // quintic ease-out curve
    static final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Shifting t to t - 1 makes the curve run from 0 at t = 0 to 1 at t = 1; at t = 0.5 it
            // gives (-0.5)^5 + 1 = 0.96875, so most of the motion happens early.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    // always scrolls for 500 ms, whatever duration is requested
    final class FixedDurationScroller extends Scroller {
        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, 500);
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, 500);
        }

    }

    /**
     * Receives the events PresentationPageListener forwards after it has done its own fading and
     * bookkeeping.
     */
    public interface PageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset);
    }
}
