package com.bravoria.adadapter.AppnextAdapter;

import android.view.View;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.AdConfig;

import java.util.List;

/**
 * One loaded Appnext ad. Showing it counts an impression with Appnext, and a click on a registered
 * view counts the click with Appnext and with the app.
 */
public final class SpreadsheetAppnextNativeAd extends AcbNativeAd {
    private final AppnextAd ad;
    private final AppnextAPI api;

    SpreadsheetAppnextNativeAd(AdConfig config, AppnextAd ad, AppnextAPI api) {
        super(config);
        this.ad = ad;
        this.api = api;
    }

    @Override
    public void registerViews(View contentView, List<View> clickableViews) {
        api.adImpression(ad);
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    api.adClicked(ad);
                    handleClick();
                }
            });
        }
    }

    /** The package of the advertised app, for the placement's package filter. */
    @Override
    public String getAdType() {
        return ad.getAdPackage();
    }

    @Override
    public String getBody() {
        return ad.getAdDescription();
    }

    @Override
    public String getTitle() {
        return ad.getAdTitle();
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return ad.getWideImageURL();
    }

    @Override
    public String getIconUrl() {
        return ad.getImageURL();
    }

    @Override
    public String getActionText() {
        return ad.getButtonText();
    }

    @Override
    public void prepareAd() {
    }
}
