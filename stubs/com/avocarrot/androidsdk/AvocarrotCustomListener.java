/* Stand-in for Avocarrot (an ad service): only what the app's adapter calls. */
package com.avocarrot.androidsdk;

import java.util.List;

/** Hears a request's answer; every method does nothing unless overridden. */
public class AvocarrotCustomListener {
    public void onAdLoaded(List<AvocarrotNote> notes) {
    }

    public void onAdFailed(String message) {
    }

    public void onAdClicked(AvocarrotNote note) {
    }

    /** Opens the clicked ad's page outside the app; the stand-in's ads have none. */
    protected void handleExternalClick() {
    }
}
