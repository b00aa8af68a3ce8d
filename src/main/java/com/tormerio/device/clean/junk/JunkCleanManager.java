/*
 * Holds one singleton that links the junk clean databases to the shared remote-config pool.
 * refreshCache looks at the Wi-Fi state to start or cancel the path database upgrade, then starts
 * the app cache upgrade unless Wi-Fi auto update is turned off. loadRemoteConfig records this
 * library's launch counters, applies the cached or an empty config, and starts a fresh config
 * request. The config listener calls refreshCache once on the first initialization and again on
 * each refresh, with configInitialized shared between those calls.
 */
package com.tormerio.device.clean.junk;

import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.libconfig.AdCache;
import com.tormerio.commons.libconfig.AdPool;
import com.tormerio.commons.libconfig.AdPool$1;
import com.tormerio.commons.libconfig.AdPool$2;
import com.tormerio.commons.libconfig.AdPoolManager;
import com.tormerio.commons.libconfig.AdPoolRegistry;
import com.tormerio.commons.storage.FileMapStore;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.appcache.AppJunkCacheScanner;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.database.PathInfoDatabase;
import com.tormerio.device.clean.junk.database.DatabaseUpgrader;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the junk clean databases up to date and loads the library's remote config.
 */
public final class JunkCleanManager {

    /**
     * Set by the listener's first onInitialized so the initial refresh runs only once; volatile so
     * a write on one thread is seen on others.
     */
    volatile boolean configInitialized = false;

    private JunkCleanManager() {
        // The placement name keys the launch counters, the cached config file name and the pending
        // request; loadRemoteConfig skips its main work if the name is null or empty.
        this.libInfo = new AdPoolManager.Placement() {
            @Override
            public final String getName() {
                return "LibClean";
            }
        };
    }

    public static void refreshCache() {
        // Example: on Wi-Fi with JUNK_AUTO_UPDATE unset, the default true starts the path database
        // upgrade and then the app cache upgrade. With it false, the method returns and neither
        // upgrade starts. Off Wi-Fi, a running path upgrade is cancelled but the app cache upgrade
        // still starts.
        if (FileUtils.isWifiConnected()) {
            boolean isWifiUpdateEnabled = LocalStorage.get(AppFramework.getContext(), "LIB_CLEAN_JUNK")
                    .getBoolean("JUNK_AUTO_UPDATE", true);
            if (isWifiUpdateEnabled) {
                // 固定数据库检测更新.
                PathInfoDatabase.PathInfoDatabaseHolder.getInstance().startUpgrade();
            } else {
                return;
            }
        } else {
            // 取消正在进行的数据库更新.
            DatabaseUpgrader upgrader = PathInfoDatabase.PathInfoDatabaseHolder.getInstance();
            // Only the caller that flips upgrading from true to false does the cancelling, so
            // concurrent calls cancel at most once.
            if (upgrader.upgrading.compareAndSet(true, false)) {
                // Drops pending messages with code 100 from the upgrader's handler, then cancels
                // any active download.
                upgrader.handler.removeMessages(100);
                if (upgrader.downloader != null) {
                    upgrader.downloader.cancel();
                }
            }
        }
        // 应用缓存数据库检测更新.
        AppJunkCacheScanner.InstanceHolder.getInstance().startUpgrade();
    }

    public AdPoolManager.Placement libInfo;

    /**
     * The URL comes from the libClean/libConfigUrl remote config keys, with the built-in address
     * as the default.
     */
    void loadRemoteConfig() {
        // Default config url for this library
        String url = RemoteConfig.getString(
                "https://cdn.remote-config.example/services/libs/libclean/configs/libclean.cfg",
                new String[] {
                        "libClean",
                        "libConfigUrl" }
        );

        // Record the launch counters of this library
        AdPoolRegistry registry = AdPoolRegistry.getInstance();
        AdPoolManager.Placement placement = libInfo;
        AdCache adCache = registry.adCache;
        if (placement != null && !TextUtils.isEmpty(placement.getName())) {
            AdCache.Entry entry = adCache.new Entry();
            // The version is fixed at 1, so the lastVersion read before it is overwritten is -1 on
            // the very first call and 1 after that; firstVersion is stored only when absent.
            entry.currentVersion = 1;
            entry.lastVersion = adCache.preferences.getInt(AdCache.getLastVersionKey(placement), -1);
            entry.firstVersion = adCache.preferences.getInt(AdCache.getFirstVersionKey(placement), -1);
            adCache.preferences.putInt(AdCache.getLastVersionKey(placement), entry.currentVersion);
            if (entry.firstVersion < 0) {
                adCache.preferences.putInt(AdCache.getFirstVersionKey(placement), entry.currentVersion);
                entry.firstVersion = entry.currentVersion;
            }
            // Only the entries map is guarded by the cache's lock; the preference writes above
            // happen outside it.
            synchronized (adCache) {
                adCache.entries.put(placement.getName(), entry);
            }
        }

        // Apply the cached config, then fetch the remote one
        AdPoolManager manager = AdPoolManager.getInstance();
        HashMap emptyConfig = new HashMap<>();
        AdPoolManager.Placement configPlacement = libInfo;
        AdPoolManager.InitListener listener = configListener;
        AdPool pool = manager.pool;
        if (configPlacement != null && !TextUtils.isEmpty(configPlacement.getName())) {
            String fileName = ".Library_" + configPlacement.getName() + "_RemoteConifg";
            int extensionIndex = url.lastIndexOf('.');
            // The file keeps the URL's extension: a URL ending in .cfg gives
            // .Library_LibClean_RemoteConifg.cfg.
            String configFileName = extensionIndex != -1 ? fileName + url.substring(extensionIndex) : fileName;
            File file = new File(pool.context.getFilesDir(), configFileName);

            AdCache.Entry launchEntry = AdPoolRegistry.getInstance().adCache.getEntry(configPlacement);
            // With currentVersion always 1, isUpgraded holds only when lastVersion is exactly 0.
            // With the counters written above, a later launch (lastVersion 1) reuses the cached
            // file, while the first launch (lastVersion -1) deletes it and applies an empty
            // config.
            boolean isFirstLaunch = launchEntry == null || launchEntry.lastVersion < 0;
            boolean useCachedConfig = false;
            if (!isFirstLaunch) {
                AdCache.Entry currentEntry = AdPoolRegistry.getInstance().adCache.getEntry(configPlacement);
                boolean isUpgraded = currentEntry != null && currentEntry.lastVersion >= 0
                        && currentEntry.currentVersion > currentEntry.lastVersion;
                useCachedConfig = !isUpgraded;
            }

            if (useCachedConfig) {
                Map cachedConfig = FileMapStore.read(file);
                // When read returns null the empty map is applied, so the pool always gets a
                // config.
                if (cachedConfig != null) {
                    pool.updateConfig(configPlacement, cachedConfig);
                } else {
                    pool.updateConfig(configPlacement, emptyConfig);
                }
            } else {
                // The cached config is stale on first launch or after an upgrade
                if (file.exists()) {
                    file.delete();
                }
                pool.updateConfig(configPlacement, emptyConfig);
            }

            // One request per placement name stays in flight: any earlier one is cancelled before
            // the new one is stored and started.
            HttpRequest previousRequest = pool.requests.get(configPlacement.getName());
            if (previousRequest != null) {
                previousRequest.cancel();
            }
            HttpRequest request = new HttpRequest(url);
            request.setErrorListener(new AdPool$2(pool, url, file, configPlacement, listener));
            pool.requests.put(configPlacement.getName(), request);
            request.executeAsync();
        } else if (listener != null) {
            // With no usable placement, no request is made, but the listener is still notified
            // through a runnable posted to a Handler on the current thread's looper.
            new Handler().post(new AdPool$1(pool, listener));
        }
    }

    /**
     * onInitialized triggers refreshCache only the first time; onRefresh triggers it on every
     * call.
     */
    private AdPoolManager.InitListener configListener = new AdPoolManager.InitListener() {
        @Override
        public final void onInitialized() {
                new StringBuilder("onRemoteConfigDidFinishInitialization:").append(configInitialized);
                if (!configInitialized) {
                    configInitialized = true;
                    refreshCache();
                }
        }

        @Override
        public final void onRefresh() {
            refreshCache();
        }
    };

    public static final class InstanceHolder {
        /**
         * Built when the holder class is first used; class initialization ensures it is created
         * once.
         */
        private static final JunkCleanManager instance = new JunkCleanManager();

        public static JunkCleanManager getInstance() {
            return instance;
        }
    }

}
