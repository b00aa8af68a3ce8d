/* Stand-in for Leadbolt AppTracker (an ad service): only what the app's adapter calls. */
package com.apptracker.android.nativead;

public interface ATNativeListener {
    void onError(String exception);

    void onInit(boolean success);

    void onLoad(Integer adIndex, ATNativeAdInfo adInfo);

    void onFailure(String error);
}
