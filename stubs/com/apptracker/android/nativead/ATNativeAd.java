/* Stand-in for Leadbolt AppTracker (an ad service): only what the app's adapter calls. */
package com.apptracker.android.nativead;

/** A Leadbolt native ad (the adapter checks that the SDK holds this class). */
public class ATNativeAd {
}
