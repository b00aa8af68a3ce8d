package com.bravoria.adadapter.LeadboltAdapter;

import android.view.View;

import com.apptracker.android.nativead.ATNativeAdInfo;
import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.AdConfig;

import java.util.List;

/** One loaded Leadbolt ad; a click on a registered view counts as a click on it. */
public final class LeadboltNativeAd extends AcbNativeAd {
    private final ATNativeAdInfo adInfo;

    LeadboltNativeAd(AdConfig config, ATNativeAdInfo adInfo) {
        super(config);
        this.adInfo = adInfo;
    }

    @Override
    public void registerViews(View contentView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
        }
    }

    @Override
    public String getAdType() {
        return "";
    }

    @Override
    public String getBody() {
        return adInfo.getDescription();
    }

    @Override
    public String getTitle() {
        return adInfo.getTitle();
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return adInfo.getIconUrl();
    }

    @Override
    public String getActionText() {
        return adInfo.getCallToAction();
    }

    @Override
    public void prepareAd() {
    }
}
