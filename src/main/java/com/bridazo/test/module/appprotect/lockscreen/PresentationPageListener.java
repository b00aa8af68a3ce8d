/*
 * Relays page-change events from the ad pager to its PresentationPanelArea. While the first page
 * scrolls, it fades the area's ad image and title. It records selected pages that hold native ad
 * cards in visitedPages, then forwards each event to the area's optional PageChangeListener.
 */
package com.bridazo.test.module.appprotect.lockscreen;

import android.support.v4.view.ViewPager;
import android.view.View;

final class PresentationPageListener implements ViewPager.OnPageChangeListener {
    final PresentationPanelArea area;

    PresentationPageListener(PresentationPanelArea area) {
        this.area = area;
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0) {
            area.adImage.setVisibility(View.VISIBLE);
            area.adTitle.setVisibility(View.VISIBLE);
            // ImageView alpha runs 0 to 255 and TextView alpha 0 to 1, so one offset is scaled two
            // ways; at offset 0.4 the image gets 255 - 102 = 153 and the title 0.6.
            area.adImage.setAlpha(255 - (int) (positionOffset * 255));
            area.adTitle.setAlpha(1f - positionOffset);

        } else if (position > 0) {
            // Past the first page both views stay hidden until page 0 scrolls again.
            area.adImage.setVisibility(View.INVISIBLE);
            area.adTitle.setVisibility(View.INVISIBLE);
        }

        if (area.pageListener != null) {
            area.pageListener.onPageScrolled(position, positionOffset);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        final CardPagerAdapter adapter = area.adapter;
        // The size check keeps out-of-range positions from reaching cards.get; as a set,
        // visitedPages holds one entry per position however often it is selected.
        final boolean isAdCard = (position < adapter.cards.size())
                && (adapter.cards.get(position) instanceof CardPagerAdapter.NativeAdCard);
        if (isAdCard) {
            area.visitedPages.add(position);
        }
        if (area.pageListener != null) {
            area.pageListener.onPageSelected(position);
        }
    }
}
