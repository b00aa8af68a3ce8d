/* Stand-in for StartApp (an ad service): only what the app's code calls. */
package com.startapp.android.publish;

/**
 * Hears a load's answer. The app's adapter listens for no callback, so a load ends in the app's
 * own timeout.
 */
public interface AdEventListener {
}
