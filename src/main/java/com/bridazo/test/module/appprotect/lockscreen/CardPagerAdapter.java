package com.bridazo.test.module.appprotect.lockscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.ContainerView.AcbNativeAdContainer;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bridazo.test.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the lock panel's pager. Page 0 is an empty card: the panel shows the protected app's
 * icon and name over it. A native ad, when one was fetched for the lock, is the card after it.
 */
public class CardPagerAdapter extends PagerAdapter {

    /** One page of the pager. */
    public abstract class Card {
        abstract View createView(ViewGroup container);

        void release() {
        }
    }

    /** The first page, left empty for the protected app's icon and name. */
    final class AppCard extends Card {
        @Override
        View createView(ViewGroup container) {
            return new FrameLayout(context);
        }
    }

    /** A page showing one native ad. */
    public final class NativeAdCard extends Card {
        final AcbNativeAd nativeAd;

        public NativeAdCard(AcbNativeAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        @Override
        View createView(ViewGroup container) {
            AcbNativeAdContainer adContainer = new AcbNativeAdContainer(context);
            View content = LayoutInflater.from(context).inflate(R.layout.item_app_lock_ad_card, container, false);
            adContainer.setContentView(content);
            adContainer.setAdTitleView((TextView) content.findViewById(R.id.app_lock_ad_card_title));
            adContainer.setAdSubTitleView((TextView) content.findViewById(R.id.app_lock_ad_card_subtitle));
            adContainer.setAdActionView(content.findViewById(R.id.app_lock_ad_card_action));
            adContainer.setAdIconView((AcbNativeAdIconView) content.findViewById(R.id.app_lock_ad_card_icon));
            adContainer.setAdPrimaryView((AcbNativeAdPrimaryView) content.findViewById(R.id.app_lock_ad_card_primary));
            ((TextView) adContainer.getAdTitleView()).setText(nativeAd.getTitle());
            if (TextUtils.isEmpty(nativeAd.getSubTitle())) {
                adContainer.getAdSubTitleView().setVisibility(View.GONE);
            } else {
                ((TextView) adContainer.getAdSubTitleView()).setText(nativeAd.getSubTitle());
            }
            ((Button) adContainer.getAdActionView()).setText(nativeAd.getActionText());
            adContainer.setRenderer(nativeAd);
            return adContainer;
        }

        @Override
        void release() {
            nativeAd.releaseListener();
        }
    }

    private final Context context;
    public final List<Card> cards = new ArrayList<>();

    public CardPagerAdapter(Context context) {
        this.context = context;
        cards.add(new AppCard());
    }

    /** Takes the ad cards out (the app card stays) and releases their ads. */
    public void removeAdCard() {
        for (int i = cards.size() - 1; i >= 0; i--) {
            if (cards.get(i) instanceof NativeAdCard) {
                cards.remove(i).release();
            }
        }
    }

    /** When the lock window goes: the ads shown are let go and the pager is back to its app card. */
    public void releaseNativeAds() {
        removeAdCard();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = cards.get(position).createView(container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are built anew after every change of the cards. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
