/* Stand-in for Amazon Mobile Ads (an ad service): only what the app's adapter calls. */
package com.amazon.device.ads;

public interface Ad {
}
