package com.bravoria.adcaffe.nativead;

import android.content.Context;

/**
 * Loads native ads of AdCaffe for one placement id. No AdCaffe ad server is named anywhere in the
 * app, so a load asks nobody and its listener hears nothing: a load through the adapter ends in
 * the adapter's own timeout.
 */
public final class AdCaffeNativeAdLoader {

    /** Hears a load's outcome (AdCaffeNativeAdapter listens for none). */
    public interface NativeAdLoadListener {
    }

    private final String placementId;
    private int count = 1;
    private NativeAdLoadListener listener;
    private boolean loading;

    public AdCaffeNativeAdLoader(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** How many ads one load asks for. */
    public void setCount(int count) {
        this.count = count;
    }

    public void setListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        loading = true;
    }

    /** Ends the load; its listener hears nothing after this. */
    public void cancel() {
        loading = false;
        listener = null;
    }
}
