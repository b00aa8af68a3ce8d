/* Stand-in for Avocarrot (an ad service): only what the app's adapter calls. */
package com.avocarrot.androidsdk;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAds;

/** Loads ads; filled from the stand-in setting of network "avocarrot". */
public class AvocarrotCustom {
    private AvocarrotCustomListener listener;

    public AvocarrotCustom(Context context, String apiToken, String placement) {
    }

    public void setSandbox(boolean sandbox) {
    }

    public void setLogger(boolean enabled, String level) {
    }

    public void setListener(AvocarrotCustomListener listener) {
        this.listener = listener;
    }

    public void loadAds(final int count) {
        StandInAds.answer("avocarrot", new Runnable() {
            @Override
            public void run() {
                StandInAds ad = StandInAds.fill("avocarrot");
                if (listener == null) {
                    return;
                }
                if (ad == null) {
                    listener.onAdFailed("No fill");
                    return;
                }
                List<AvocarrotNote> notes = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    notes.add(new AvocarrotNote(ad));
                }
                listener.onAdLoaded(notes);
            }
        });
    }

    /** Counts the note as shown in the view. */
    public void bindView(AvocarrotNote note, View view) {
    }

    /** Counts a click on the note and tells the listener. */
    public void handleClick(AvocarrotNote note) {
        if (listener != null) {
            listener.onAdClicked(note);
        }
    }

    public void clear() {
        listener = null;
    }
}
