/*
 * Callback contract for reporting an advertising id or its absence.
 */
package com.tormerio.libcommon.advertising;

public final class AdvertisingIdHelper {
    public interface AdvertisingIdCallback {
        void onReceived(String advertisingId);

        void onUnavailable();
    }
}
