/* Stand-in for Google Mobile Ads (AdMob, an ad service): only what the app's code calls. */
package com.google.android.gms.ads.formats;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAds;

/** A loaded native ad: the stand-in's title, body, icon and call to action. */
public abstract class NativeAd {
    final StandInAds ad;

    NativeAd(StandInAds ad) {
        this.ad = ad;
    }

    /** An image of the ad, known by its address. */
    public static class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    Image iconImage() {
        return ad.iconUrl.isEmpty() ? null : new Image(Uri.parse(ad.iconUrl));
    }

    public CharSequence getHeadline() {
        return ad.title;
    }

    public CharSequence getBody() {
        return ad.body;
    }

    public CharSequence getCallToAction() {
        return ad.action;
    }

    public List<Image> getImages() {
        return new ArrayList<>();
    }
}
