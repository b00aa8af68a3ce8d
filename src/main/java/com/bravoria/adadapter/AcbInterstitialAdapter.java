/*
 * Abstract interstitial adapter that only passes its context and config to BaseAdLoader.
 */
package com.bravoria.adadapter;

import android.content.Context;

public abstract class AcbInterstitialAdapter extends BaseAdLoader {

    public AcbInterstitialAdapter(Context context, AdConfig config) {
        super(context, config);
    }
}
