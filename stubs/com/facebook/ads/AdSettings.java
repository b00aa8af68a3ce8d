/* Stand-in for Facebook Audience Network (an ad service): only what the app's adapters call. */
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    /** Test devices change nothing here: the stand-in serves only its setting. */
    public static void addTestDevice(String deviceIdHash) {
    }
}
