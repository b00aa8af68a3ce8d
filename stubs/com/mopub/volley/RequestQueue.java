/* Stand-in for MoPub (an ad service): only what the app's adapter calls. */
package com.mopub.volley;

/** The network library MoPub loads with; the adapter only checks that it is there. */
public class RequestQueue {
}
