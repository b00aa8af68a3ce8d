/* Stand-in for StartApp (an ad service): only what the app's code calls. */
package com.startapp.android.publish;

/** A StartApp ad (the adapter checks that the SDK holds this class). */
public class Ad {
}
