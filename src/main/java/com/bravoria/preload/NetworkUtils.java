/*
 * Static helpers over the system ConnectivityManager, reached through the app context. A
 * connecting network counts as available, and a missing connectivity service or a missing active
 * network yields false. A NetworkType enum is declared alongside.
 */
package com.bravoria.preload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormerio.app.framework.AppFramework;

public final class NetworkUtils {

    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getActiveNetwork();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    static NetworkInfo getActiveNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppFramework.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    public enum NetworkType {
        Wifi,
        NotWifi,
        NoNetwork
    }

}
