package com.pridefen.ads.core;

import android.content.Context;
import android.view.View;

import com.pridefen.ads.core.AdSourceConfig.AdSourceType;
import com.pridefen.ads.loader.NativeViewBinder;

/**
 * A native ad: the texts and images a source filled in, and the view the app's layout goes into.
 * The source's loader (setExternalAdLoader) wraps that layout and takes the clicks.
 */
public class CTAdvanceNative extends CTNative {
    private AdSourceType sourceType;
    private NativeViewBinder binder;
    private String title;
    private String desc;
    private String iconUrl;
    private String imageUrl;
    private String buttonStr;
    private String rate;
    private String choicesLinkUrl;
    private String adChoiceLinkUrl;
    private String adChoiceIconUrl;

    public CTAdvanceNative(Context context) {
        super(context);
    }

    /** Puts the app's ad layout into this view, wrapped as the source needs. */
    public void addADLayoutToADContainer(View layout) {
        removeAllViews();
        addView(binder == null ? layout : binder.wrapView(layout));
    }

    /** Clicks on the view count as clicks on the ad. */
    public void registeADClickArea(View view) {
        if (binder != null) {
            binder.registerView(view);
        }
    }

    public void setNativeAdSourceType(AdSourceType type) {
        sourceType = type;
    }

    public AdSourceType getNativeAdSourceType() {
        return sourceType;
    }

    public void setExternalAdLoader(NativeViewBinder binder) {
        this.binder = binder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getButtonStr() {
        return buttonStr;
    }

    public void setButtonStr(String buttonStr) {
        this.buttonStr = buttonStr;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setChoicesLinkUrl(String url) {
        choicesLinkUrl = url;
    }

    public String getAdChoiceLinkUrl() {
        return adChoiceLinkUrl;
    }

    public void setAdChoiceLinkUrl(String url) {
        adChoiceLinkUrl = url;
    }

    public String getAdChoiceIconUrl() {
        return adChoiceIconUrl;
    }

    public void setAdChoiceIconUrl(String url) {
        adChoiceIconUrl = url;
    }
}
