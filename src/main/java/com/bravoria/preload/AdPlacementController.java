/*
 * Keeps a best-first buffer of native ads for one placement and decides when its AdLoader should
 * fetch more. Connectivity, screen and session events post refreshPreloadState to a single worker
 * thread, and that method sets or clears loadRequested according to the preload strategy. tryLoad
 * then either starts the loader or finishes its queued tasks, based on that flag, the inventory
 * size against config.preload.inventory, and any waiting callbacks. Loaded ads come back through
 * onAdsLoaded, where they are sorted, filtered and merged into the inventory, and waiting
 * callbacks are handed a PollTask. pollAds and expiry both remove ads, and each removal posts
 * another tryLoad so the buffer refills.
 */
package com.bravoria.preload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.TextUtils;

import com.bravoria.adadapter.BaseNativeAd;
import com.bravoria.adloader.AdLoader;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.framework.SessionManager;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Controls Ad requests and caching for a single placement
 */
public final class AdPlacementController implements AdLoader.AdLoadListener {
    /**
     * One handler shared by every controller instance, because the field is static. getHandler
     * creates it lazily and never replaces it, so refresh, load and removal work for all
     * placements runs in posting order on one thread.
     */
    private static Handler workHandler = null;

    /** Ad Buffer */
    private LinkedList<BaseNativeAd> inventory;
    /** Call backs for requested Ads */
    List<PlacementLoader> pendingCallbacks = new ArrayList<>();

    /** Placement configuration */
    public PreloadConfig config;
    /** Loader that fetches ads for this placement */
    private AdLoader loader;
    private Context appContext;

    /** Whether a preload has been requested */
    private boolean loadRequested;

    ConnectivityManager connectivityManager;
    /**
     * Read only for the MANUAL strategy in refreshPreloadState; while it is false, that strategy
     * cancels the preload.
     */
    boolean manualRefresh = false;
    private Boolean connected;

    /**
     * Registers for connectivity broadcasts immediately and posts the first refreshPreloadState,
     * so even the initial preload decision runs on the worker thread.
     */
    public AdPlacementController(Context context, PreloadConfig config) {
        this.inventory = new LinkedList<>();
        this.config = config;
        this.appContext = context.getApplicationContext();
        connected = NetworkUtils.isNetworkAvailable();
        connectivityManager = (ConnectivityManager) AppFramework.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppFramework.getContext().registerReceiver(connectivityReceiver, intentFilter);
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                refreshPreloadState();
            }
        });
    }

    /**
     * Broadcasts can repeat the same state. The check on the worker thread skips the refresh
     * unless availability flipped: with connected true, another broadcast that still finds a
     * network only stores true again.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    boolean isConnected = NetworkUtils.isNetworkAvailable();
                    if (isConnected != connected) {
                        refreshPreloadState();
                    }
                    connected = isConnected;
                }
            });
        }
    };

    /**
     * Registered only while the APP strategy is active, so that each screen on or off re-evaluates
     * whether to preload.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
                getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        refreshPreloadState();
                    }
                });
            }
        }
    };

    /**
     * Observes session start and end while the SESSION strategy is active. Either notification
     * triggers a refresh, which then reads SessionManager to decide.
     */
    NotificationObserver sessionListener = new NotificationObserver() {
        @Override
        public final void onReceive(final java.lang.String name) {
            getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    refreshPreloadState();
                }
            });
        }
    };

    /**
     * Remove Ad from Inventory; a null ad removes the first one
     */
    private synchronized void removeAd(BaseNativeAd ad) {
        // The listener is cleared first so that a later expiry callback from this ad cannot post a
        // second removal.
        if (ad != null) {
            ad.setListener(null);
            inventory.remove(ad);
        } else {
            // A null ad takes the head, which is the best-ranked ad. The inventory must be
            // non-empty here, or get(0) throws.
            ad = inventory.get(0);
            ad.setListener(null);
            inventory.remove(0);
        }

        // releaseListener runs only for expired ads. Ads removed to be handed out by pollAds skip
        // it.
        if (ad.isExpired()) {
            ad.releaseListener();
        }

        if (Logger.isDebugging()) {
            new StringBuilder("Ad Inventory : ").append(inventory.size()).append("   :removed");
        }
        if (Logger.isDebugging() && config != null && config.preload != null) {
            new StringBuilder("remove Ad from inventory. currentInventory=").append(inventory.size()).append(", inventory=").append(config.preload.inventory);
        }
        // Every removal posts tryLoad, so loading resumes once the inventory falls below the
        // configured target.
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                tryLoad();
            }
        });
    }

    /**
     * the order of inventory is sorted by priority desc
     */
    private synchronized void addToInventory(boolean removeDuplicate, List<BaseNativeAd> loadedAds, List<BaseNativeAd> sortedList) {
        // Each new ad is inserted before the first existing ad it ranks at least equal to, which
        // keeps loadedAds sorted. For example, with cpms [5, 3], an incoming cpm 4 ranks below 5
        // and above 3, so it lands at index 1, giving [5, 4, 3].
        for (int i = 0; i < sortedList.size(); i++) {
            final BaseNativeAd ad = sortedList.get(i);
            // On expiry, the ad is removed on the worker thread and an expire event tagged with
            // the placement name is logged.
            ad.setListener(new BaseNativeAd.AdExpiryListener() {
                @Override
                public final void onAdExpiring() {
                }

                @Override
                public final void onAdExpired(final BaseNativeAd expiredAd) {
                    getHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            removeAd(expiredAd);
                        }
                    });
                    Analytics.logEventWithKeyValues("AcbAd_Expire", "pool", config.name);
                }
            });

            // With preCacheIcon set, onShown is invoked on each new ad before insertion; with
            // preCacheImage set, onClicked is invoked likewise.
            if (config.preCacheIcon) {
                ad.onShown();
            }

            if (config.preCacheImage) {
                ad.onClicked();
            }

            int position = -1;
            for (int pos = 0; pos < loadedAds.size(); pos++) {
                BaseNativeAd loadedAd = loadedAds.get(pos);
                if (compareAds(ad, loadedAd) >= 0) {
                    position = pos;
                    break;
                }
            }

            // When no existing ad ranks at or below the new one, the new ad is appended at the
            // end.
            if (position == -1) {
                position = loadedAds.size();
                loadedAds.add(ad);
            } else {
                loadedAds.add(position, ad);
            }

            if (Logger.isDebugging()) {
                new StringBuilder("add ad(").append(ad.describe()).append(") into inventory");
            }

            // Only the first other ad that equals the new one is examined, so at most one ad is
            // dropped per insertion. On a full tie of cpm and expireTime, the new ad is the one
            // removed.
            if (removeDuplicate) {
                int repairPosition = -1;
                for (int pos = 0; pos < loadedAds.size(); pos++) {
                    BaseNativeAd loadedAd = loadedAds.get(pos);
                    if (loadedAd != ad && ad.equals(loadedAd)) {
                        // keep the copy with the higher cpm, then the one with the later expire time
                        if (ad.cpm > loadedAd.cpm) {
                            repairPosition = pos;
                            break;
                        }
                        if (ad.cpm < loadedAd.cpm) {
                            repairPosition = position;
                            break;
                        }
                        if (ad.expireTime > loadedAd.expireTime) {
                            repairPosition = pos;
                            break;
                        }
                        repairPosition = position;
                        break;
                    }
                }
                // The losing copy has its listener cleared and released, and a repeat event naming
                // its vendor is logged.
                if (repairPosition != -1) {
                    BaseNativeAd removeAd = loadedAds.get(repairPosition);
                    removeAd.setListener(null);
                    removeAd.releaseListener();
                    loadedAds.remove(repairPosition);
                    Analytics.logEventWithKeyValues("AcbAd_Repeat", config.name, removeAd.getVendor().toString());

                    if (Logger.isDebugging()) {
                        new StringBuilder("remove ad(").append(removeAd.describe()).append(") from inventory");
                    }
                }
            }
        }
        if (Logger.isDebugging() && config != null && config.preload != null) {
            new StringBuilder("add Ad to inventory. currentInventory=").append(inventory.size()).append(", inventory=").append(config.preload.inventory);
        }
    }

    /**
     * 
     * @param pkgName
     *            package name to look up
     * @return if package exist
     */
    private static boolean isPackageInstalled(String pkgName) {
        // A successful lookup means the package is installed. Any other runtime exception is
        // logged as an event and treated as not installed.
        PackageManager pm = AppFramework.getContext().getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            Analytics.logEventWithKeyValues("AcbAd_PackageException", "exception", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Raw Comparator that delegates to compareAds; it is used by Collections.sort in onAdsLoaded.
     */
    private final class AdComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            return compareAds((BaseNativeAd) o1, (BaseNativeAd) o2);
        }
    }

    /**
     * A positive result means ad1 ranks higher. Higher cpm wins, and at equal cpm the ad that
     * expires sooner wins: cpm 2 with expire 100 against cpm 2 with expire 200 gives 1.
     */
    private static int compareAds(BaseNativeAd ad1, BaseNativeAd ad2) {
        int result;
        if (ad1.cpm > ad2.cpm) {
            result = 1;
        } else if (ad1.cpm < ad2.cpm) {
            result = -1;
        } else if (ad1.expireTime > ad2.expireTime) {
            result = -1;
        } else if (ad1.expireTime < ad2.expireTime) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Re-registers the session or screen triggers and requests or cancels the preload
     * according to the network state and the preload mode
     */
    void refreshPreloadState() {
        // Observers and the screen receiver are torn down first, so each refresh re-registers only
        // what the current strategy needs. Unregistering a receiver that is not registered throws,
        // which is caught and printed here.
        NotificationCenter.removeObserver(sessionListener);
        try {
            AppFramework.getContext().unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wi-Fi-only placements cancel when a connected active network is not Wi-Fi. With no
        // active network this check is skipped and the strategy decides.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected() && config.preloadOnlyInWifi
                && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
            cancelLoad();
            return;
        }
        if (config.preload == null) {
            return;
        }

        // SESSION and APP each request or cancel and then return. MANUAL requests only when
        // manualRefresh is true; otherwise it breaks to the cancelLoad below. Any other strategy
        // returns without touching loadRequested.
        switch (config.preload.strategy) {
            case SESSION:
                NotificationCenter.addObserver("hs.diverse.session.SESSION_START", sessionListener);
                NotificationCenter.addObserver("hs.diverse.session.SESSION_END", sessionListener);
                if (SessionManager.isSessionActive()) {
                    addCallback(null);
                } else {
                    cancelLoad();
                }
                return;
            case APP:
                if (((PowerManager) (AppFramework.getContext().getSystemService(Context.POWER_SERVICE))).isScreenOn()) {
                    addCallback(null);
                } else {
                    cancelLoad();
                }
                // The screen receiver is registered after the immediate decision, so later screen
                // changes re-run this method.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                AppFramework.getContext().registerReceiver(screenReceiver, intentFilter);
                return;
            case MANUAL:
                if (manualRefresh) {
                    addCallback(null);
                    return;
                }
                break;
            default:
                return;
        }

        cancelLoad();
    }

    /**
     * Created lazily, and only when config.poolConfig is present; otherwise this returns null. The
     * controller becomes the loader's listener, so results come back through onAdsLoaded and
     * onError.
     */
    synchronized AdLoader getLoader() {
        if (loader == null && config.poolConfig != null) {
            loader = new AdLoader(appContext, config.poolConfig);
            loader.listener = this;
        }
        return loader;
    }

    /**
     * clear the preload request and re-evaluate loading
     */
    final void cancelLoad() {
        loadRequested = false;
        tryLoad();
    }

    /**
     * Starts a load when a requested preload still lacks ads or callbacks are waiting,
     * otherwise cancels the loader's tasks
     */
    final void tryLoad() {
        // Loading stops when nothing is wanted: no preload config, no request, or an inventory
        // already at its target, and no waiting callback. For example, with a target of 3, an
        // inventory of 3 and no callbacks, finishAll runs; with an inventory of 2 and
        // loadRequested set, loading continues. Waiting callbacks force a load even when the
        // inventory is full.
        if ((config.preload == null || !loadRequested || (loadRequested && config.preload.inventory <= inventory.size())) && pendingCallbacks.size() == 0) {
            getLoader().taskQueue.finishAll();
            if (Logger.isDebugging()) {
            }
        } else {
            getLoader().tryLoad(pendingCallbacks.size() != 0);
        }
    }

    /**
     * the Ad source can provide more than one Ad one time this method return list of Ad
     */
    public final synchronized List<BaseNativeAd> pollAds(int size) {
        // A size of zero or less returns an empty list and posts nothing.
        List<BaseNativeAd> result = new ArrayList<>();
        if (size > 0) {
            // the iterator is never advanced; hasNext() tells whether the inventory still holds ads
            Iterator<BaseNativeAd> iterator = inventory.iterator();
            while (iterator.hasNext()) {
                // Expired ads at the head are discarded without counting toward size. The loop
                // ends once size ads are collected or the inventory is empty, so fewer ads than
                // requested may come back.
                BaseNativeAd ad = inventory.get(0);
                if (!ad.isExpired()) {
                    result.add(ad);
                }
                removeAd(null);
                if (result.size() == size) {
                    break;
                }
            }

            getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    tryLoad();
                }
            });
        }
        return result;
    }

    /**
     * the Ad source can provide more than one Ad one time this method request list of Ad
     * 
     * @param callback
     *            wrapper of result listener, or null to request a preload
     */
    final void addCallback(final PlacementLoader callback) {
        // Runs on the worker thread, so changes to pendingCallbacks and loadRequested are ordered
        // with the refresh and load steps.
        getHandler().post(new Runnable() {
            @Override
            public final void run() {
                if (callback != null) {
                    pendingCallbacks.add(callback);
                } else {
                    loadRequested = true;
                }
                tryLoad();
            }
        });
    }

    /** callback if Ad load failed */
    @Override
    public final void onError(HttpError error) {
        // Every waiting callback is failed and removed. A null error becomes code 1 with message
        // "AdLoadedFailed".
        Iterator<PlacementLoader> iterator = pendingCallbacks.iterator();
        while (iterator.hasNext()) {
            PlacementLoader callback = iterator.next();
            if (error != null) {
                callback.notifyFailed(error);
            } else {
                callback.notifyFailed(new HttpError(1, "AdLoadedFailed"));
            }

            iterator.remove();
        }
    }

    /**
     * add loaded ads to inventory and notify the waiting callbacks
     */
    @Override
    public final void onAdsLoaded(List<BaseNativeAd> list) {
        // Sorting with AdComparator puts the best-ranked ad last; addToInventory places each ad by
        // rank regardless of input order.
        Collections.sort(list, new AdComparator());

        for (BaseNativeAd ad : list) {
            ad.setPlacementId(config.name);
        }

        // With packageFilter on, ads whose getAdType names an installed package are dropped before
        // they reach the inventory.
        if (config.packageFilter) {
            Iterator<BaseNativeAd> iterator = list.iterator();
            while (iterator.hasNext()) {
                BaseNativeAd ad = iterator.next();
                if (!TextUtils.isEmpty(ad.getAdType()) && isPackageInstalled(ad.getAdType())) {
                    iterator.remove();
                    if (Logger.isDebugging()) {
                        new StringBuilder("Remove ad(packageName=").append(ad.getAdType()).append(") due to filterPackage");
                    }
                }
            }
        }

        addToInventory(config.deDuplicate, inventory, list);

        // A PollTask is posted to each waiting callback's own handler while the inventory is
        // non-empty at posting time. Callbacks without a handler are skipped, and none are removed
        // from pendingCallbacks here.
        Iterator<PlacementLoader> iterator = pendingCallbacks.iterator();
        while (iterator.hasNext() && getInventorySize() != 0) {
            final PlacementLoader currentCallback = iterator.next();
            if (currentCallback.handler != null) {
                currentCallback.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        new PollTask(currentCallback).run();
                    }
                });
            }
        }
        // Re-evaluates after the merge, so loading continues until the target is reached and no
        // callbacks remain.
        tryLoad();
    }

    final synchronized boolean isLoading() {
        // True only when a loader exists and reports LOADING.
        return (loader != null) && (loader.getState() == AdLoader.LoadState.LOADING);
    }

    public final synchronized Handler getHandler() {
        if (workHandler == null) {
            // The thread runs at Android thread priority 10, the background level.
            HandlerThread thread = new HandlerThread("com.bravoria.loadcontroller.AcbAdPlacementController", 10);
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    final synchronized int getInventorySize() {
        return inventory.size();
    }
}
