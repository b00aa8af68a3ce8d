/* Stand-in for Facebook Audience Network (an ad service): only what the app's adapters call. */
package com.facebook.ads;

/** An ad of the network. */
public interface Ad {
}
