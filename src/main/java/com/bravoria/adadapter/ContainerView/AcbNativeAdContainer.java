/*
 * Hosts the layout of one native ad. The caller assigns a content view and optional slot views
 * (title, subtitle, body, action, icon, primary, ad-choice) and then calls setRenderer with an
 * AcbNativeAd. setRenderer detaches the content view, lets the previous renderer run prepareAd,
 * and builds the click-view list if none exists. It then has the new renderer showAd and replaces
 * all children with the view the renderer wraps around the content. The click list is built only
 * once, so the slots should be assigned before the first setRenderer. Renderers read the slots
 * back through the getters.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravoria.adadapter.AcbNativeAd;

import java.util.ArrayList;
import java.util.List;

public final class AcbNativeAdContainer extends FrameLayout {
    /**
     * The slot fields are assigned through the setters. After setRenderer, the container's only
     * child is the view the renderer wrapped around contentView.
     */
    protected View contentView;
    protected View adTitleView;
    protected View adSubTitleView;
    protected View adBodyView;
    protected View adActionView;
    protected ViewGroup adChoiceView;
    protected AcbNativeAdIconView adIconView;
    protected AcbNativeAdPrimaryView adPrimaryView;
    /**
     * Replaced on each setRenderer call. The outgoing renderer gets prepareAd first.
     */
    protected AcbNativeAd renderer;
    /**
     * Built lazily on the first setRenderer and reused on later calls. setClickViewList overrides
     * it.
     */
    protected List<View> clickViewList;

    public AcbNativeAdContainer(Context context) {
        super(context);
    }

    public final void setContentView(View view) {
        // A view that already has a parent is ignored and the previous content view stays. Null is
        // accepted and clears the content view.
        if (view == null || view.getParent() == null) {
            this.contentView = view;
        }
    }

    public final void setRenderer(AcbNativeAd acbNativeAd) {
        // Without a content view the call does nothing and the renderer is not stored.
        if (this.contentView != null) {
            // The content view is detached because an Android view can have only one parent, and
            // wrapView attaches it again.
            if (this.contentView.getParent() != null && (this.contentView.getParent() instanceof ViewGroup)) {
                ((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
            }
            if (this.renderer != null) {
                // For FBNativeAd, prepareAd unregisters the previous ad's views before the new ad
                // takes over.
                this.renderer.prepareAd();
            }
            this.renderer = acbNativeAd;
            // The default list holds, in order, the content, title, subtitle, body, action, icon
            // and primary views that are set. Slots assigned after the first call are not included
            // unless the list is reset.
            if (this.clickViewList == null) {
                this.clickViewList = new ArrayList<>();
                if (this.contentView != null) {
                    this.clickViewList.add(this.contentView);
                }
                if (this.adTitleView != null) {
                    this.clickViewList.add(this.adTitleView);
                }
                if (this.adSubTitleView != null) {
                    this.clickViewList.add(this.adSubTitleView);
                }
                if (this.adBodyView != null) {
                    this.clickViewList.add(this.adBodyView);
                }
                if (this.adActionView != null) {
                    this.clickViewList.add(this.adActionView);
                }
                if (this.adIconView != null) {
                    this.clickViewList.add(this.adIconView);
                }
                if (this.adPrimaryView != null) {
                    this.clickViewList.add(this.adPrimaryView);
                }
            }
            this.renderer.showAd(this, this.clickViewList);
            removeAllViews();
            // The wrapper reuses the content view's width and height. When there are no layout
            // params, -2 (WRAP_CONTENT) is used for both dimensions.
            ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
            addView(this.renderer.wrapView(this, getContext(), this.contentView), layoutParams == null ? -2 : layoutParams.width, layoutParams == null ? -2 : layoutParams.height);
        }
    }

    public final View getAdActionView() {
        return this.adActionView;
    }

    public final View getAdBodyView() {
        return this.adBodyView;
    }

    public final ViewGroup getAdChoiceView() {
        return this.adChoiceView;
    }

    public final AcbNativeAdIconView getAdIconView() {
        return this.adIconView;
    }

    public final AcbNativeAdPrimaryView getAdPrimaryView() {
        return this.adPrimaryView;
    }

    public final View getAdSubTitleView() {
        return this.adSubTitleView;
    }

    public final View getAdTitleView() {
        return this.adTitleView;
    }

    public final View getContentView() {
        return this.contentView;
    }

    public final void setAdActionView(View view) {
        this.adActionView = view;
    }

    public final void setAdBodyView(TextView textView) {
        this.adBodyView = textView;
    }

    public final void setAdChoiceView(ViewGroup viewGroup) {
        this.adChoiceView = viewGroup;
    }

    public final void setAdIconView(AcbNativeAdIconView acbNativeAdIconView) {
        this.adIconView = acbNativeAdIconView;
    }

    public final void setAdPrimaryView(AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        this.adPrimaryView = acbNativeAdPrimaryView;
    }

    public final void setAdSubTitleView(TextView textView) {
        this.adSubTitleView = textView;
    }

    public final void setAdTitleView(TextView textView) {
        this.adTitleView = textView;
    }

    /**
     * Replaces the default list. Passing null makes the next setRenderer rebuild the default.
     */
    public final void setClickViewList(List<View> list) {
        this.clickViewList = list;
    }
}
