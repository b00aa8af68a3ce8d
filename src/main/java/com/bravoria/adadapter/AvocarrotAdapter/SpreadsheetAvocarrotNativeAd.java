package com.bravoria.adadapter.AvocarrotAdapter;

import android.content.Context;
import android.view.View;

import com.avocarrot.androidsdk.AvocarrotNote;
import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.AdConfig;

import java.util.List;

/** One loaded Avocarrot ad (a note); a click on a registered view counts as a click on it. */
public final class SpreadsheetAvocarrotNativeAd extends AcbNativeAd {
    private final AvocarrotNote note;

    SpreadsheetAvocarrotNativeAd(AdConfig config, Context context, AvocarrotNote note) {
        super(config);
        this.note = note;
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
        return note.getSubtitle();
    }

    @Override
    public String getTitle() {
        return note.getTitle();
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return note.getImageUrl();
    }

    @Override
    public String getIconUrl() {
        return note.getIconUrl();
    }

    @Override
    public String getActionText() {
        return note.getCTAText();
    }

    @Override
    public void prepareAd() {
    }
}
