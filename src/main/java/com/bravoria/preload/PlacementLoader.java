package com.bravoria.preload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.bravoria.adadapter.BaseNativeAd;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.HttpError;

import java.util.List;

/**
 * Serves one request for a count of ads from a placement's pool. It hands over what the pool holds
 * now, then registers with the pool for the shortfall until notifyFailed ends the request.
 */
public abstract class PlacementLoader {

    public static interface PlacementListener{
        void onAdsLoaded(PlacementLoader placementLoader, List<BaseNativeAd> ads);
        void onLoadFailed(PlacementLoader placementLoader, HttpError error);
    }

    public Context context;
    protected String placementName;

    protected int requestedCount;
    protected int neededCount;

    Handler handler;

    protected PlacementListener listener;
    protected boolean started;

    public AdPlacementController pool;

    public abstract AdPlacementController getPool();


    public PlacementLoader(Context context, String placement){
        this.context = context;
        this.placementName = placement;
    }

    /**
     * Logs only for a positive count when the pool has a preload config with inventory above zero.
     * Each request lands in one bucket: empty (also logging connectivity and loading state),
     * "enough" when inventory covers count, or "owe".
     */
    public static void logInventory(AdPlacementController ctl, String placementName, int count) {
        if (ctl != null && count > 0 && ctl.config.preload != null && ctl.config.preload.inventory > 0) {
            if (ctl.getInventorySize() == 0) {
                Analytics.logEventWithKeyValues("AcbAd_Load_Inventory", "currentInventory", "0");
                Analytics.logEventWithKeyValues("AcbAd_Load_Inventory", "currentInventory_" + placementName, "0");

                Analytics.logEventWithKeyValues("AcbAd_Load_Inventory_0", "connected_" + placementName, String.valueOf(NetworkUtils.isNetworkAvailable()));
                Analytics.logEventWithKeyValues("AcbAd_Load_Inventory_0", "running_" + placementName, String.valueOf(ctl.isLoading()));
            } else if (count <= ctl.getInventorySize()) {
                Analytics.logEventWithKeyValues("AcbAd_Load_Inventory", "currentInventory", "enough");
                Analytics.logEventWithKeyValues("AcbAd_Load_Inventory", "currentInventory_" + placementName, "enough");
            } else {
                Analytics.logEventWithKeyValues("AcbAd_Load_Inventory", "currentInventory", "owe");
                Analytics.logEventWithKeyValues("AcbAd_Load_Inventory", "currentInventory_" + placementName, "owe");
            }
        }
    }

    /**
     * One-shot: later calls are ignored because started is never cleared here. Every result is
     * posted, so no callback runs inside this call.
     */
    public final void startLoad(final int count, PlacementListener listener){
        if (this.started)
            return;
        this.requestedCount = count;

        this.started = true;
        this.listener = listener;

        // Binds to the calling thread's Looper, so the caller needs one; all later callbacks run
        // on that thread.
        handler = new Handler();

        if (getPool() == null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PlacementLoader.this.listener != null)
                        notifyFailed(new HttpError(4, "PlacementNotFound"));
                }
            });
            return;
        }

        if (count <= 0){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PlacementLoader.this.listener != null)
                        notifyFailed(new HttpError(6, "InvalidParameter"));
                }
            });
            return;
        }


        PlacementLoader.logInventory(getPool(), placementName, count);

        // Without a listener nothing is taken from the pool. Only the shortfall is registered,
        // e.g. count 5 with 3 in inventory leaves neededCount 2.
        if (this.listener == null){

            neededCount = count - getPool().getInventorySize();
            if (neededCount > 0) {
                getPool().addCallback(this);
            }
            return;
        }

        // Ads are taken now but delivered in a post that runs after neededCount below is set.
        final List<BaseNativeAd> ads = getPool().pollAds(count);


        if (ads.size() != 0) {
            handler.post(new Runnable() {
                @Override public void run() {
                    if (PlacementLoader.this.listener != null) {
                        PlacementLoader.this.listener.onAdsLoaded(PlacementLoader.this, ads);
                        // A full batch ends the request; the posted finish then reads neededCount
                        // 0.
                        if (ads.size() == count) {
                            notifyFailed(null);
                        }
                    }
                }
            });
        }
        neededCount = count;
        neededCount -= ads.size();
        if (neededCount > 0) {
            getPool().addCallback(this);
        }

    }

    // Finishes the request; a null error means loading ended without one.
    final void notifyFailed(final HttpError error) {
        // Posted, so it reads neededCount as it stands when it runs. The listener hears the
        // outcome before release clears it.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override public void run() {
                    final int remaining = neededCount;

                    if (requestedCount > 0 && getPool() != null) {
                        Analytics.logEventWithKeyValues("AcbAd_Load", "owe", Integer.valueOf(remaining).toString());
                        Analytics.logEventWithKeyValues("AcbAd_Load", "owe_" + placementName, Integer.valueOf(remaining).toString());

                        if (remaining != 0) {
                            if (error != null) {
                                Analytics.logEventWithKeyValues("AcbAd_Load_Failure", "fail_reason_" + placementName, error.getMessage());
                            }
                            else {
                                NetworkInfo info = NetworkUtils.getActiveNetwork();
                                NetworkUtils.NetworkType type = info == null ? NetworkUtils.NetworkType.NoNetwork
                                        : !info.isConnectedOrConnecting() ? NetworkUtils.NetworkType.NoNetwork
                                        : info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkUtils.NetworkType.Wifi
                                        : NetworkUtils.NetworkType.NotWifi;
                                Analytics.logEventWithKeyValues("AcbAd_Load_Failure", new String[]{"fail_reason_" + placementName,
                                        "error_is_null_" + type.toString()});
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onLoadFailed(PlacementLoader.this, error);
                    }
                    release();
                }
            });
        }
    }


    public final String getPlacementName(){
        return this.placementName;
    }

    /**
     * Clearing the listener makes callbacks already posted skip delivery.
     */
    public final void release(){
        this.listener = null;
        if (pool != null)
            pool.getHandler().post(new RemoveAdTask(pool, this));
        pool = null;
    }
}
