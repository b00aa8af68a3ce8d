package com.pridefen.ads.core;

/** What a slot shows. */
public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    NATIVE
}
