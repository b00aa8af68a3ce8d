/* Stand-in for Leadbolt AppTracker (an ad service): only what the app's adapter calls. */
package com.apptracker.android.nativead;

public class ATNativeAdOptions {
    private int width;
    private int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
