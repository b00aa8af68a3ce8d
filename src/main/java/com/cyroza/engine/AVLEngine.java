package com.cyroza.engine;

import android.content.Context;
import android.content.res.AssetManager;

import com.cyroza.engine.common.IoUtils;
import com.cyroza.engine.common.status.StatusUtils;
import com.cyroza.engine.config.AbilityConfig;
import com.cyroza.engine.config.EngineConfig;
import com.cyroza.engine.content.BaseAppInfo;
import com.cyroza.engine.content.EngineContext;
import com.cyroza.engine.listener.EngineCallbackAdapter;
import com.cyroza.engine.listener.update.UpdateChecker;
import com.cyroza.engine.listener.update.UpdateManager;
import com.cyroza.engine.listener.update.UpdateResult;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.update.AbilityInfo;
import com.cyroza.engine.update.AbilityStore;
import com.cyroza.engine.update.EngineBridge;
import com.cyroza.engine.update.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The security engine's entry point. init loads the scan engine (AVLA) of the chosen ability
 * ("ability" in avl.conf: 1 standard, 2 the large AVT library) with its signature library; then
 * apps and APK files can be scanned, the ability switched, and updates checked and installed from
 * the servers avl.conf names once the engine's app key (licence) check passes; the engine
 * refuses them (-2) otherwise. Until init succeeded, versions are "" and scans return null.
 * <p>
 * The engine's files live in the app's "avl" folder (avl.conf) and one folder per ability. What
 * is missing on first start comes from the assets under avl/: avl.conf and, for an ability that
 * ships one, its signature library (avl/ABILITY/android/*.avl and avllib.conf).
 */
public final class AVLEngine {
    /**
     * Version of this SDK layer.
     */
    public static final String SDK_VERSION = "3.0.1";

    private static EngineContext engineContext;
    private static volatile boolean initialized;
    private static volatile UpdateManager manager;
    private static volatile AbilitySwitchListener switchListener;

    private AVLEngine() {
    }

    /**
     * Returns 0 when the engine is ready, -1 when its config or files cannot be loaded. A second
     * call for the same application returns at once.
     */
    public static synchronized int init(Context context) {
        EngineContext ec = EngineContext.getInstance(context);
        if (ec == null) {
            return -1;
        }
        if (initialized && ec == engineContext) {
            return 0;
        }
        engineContext = ec;
        initialized = false;
        try {
            if (!EngineConfig.isConfigPresent()) {
                copyAsset(ec.getAssets(), "avl/avl.conf", new File(ec.getDir("avl", 0), "avl.conf"));
            }
            EngineConfig.getInstance().loadIfEmpty();
            AbilityInfo ability = AbilityStore.getInstance().getAbility();
            if (ability.config == null) {
                return -1;
            }
            // A process that died while updating left the status set.
            StatusUtils.setStatus(ec, StatusUtils.STATUS_IDLE);
            installDefaults(ability);
            load(ability);
            manager = new UpdateManager(new EngineBridge(ec, ability));
            initialized = true;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getEngineVersion() {
        return initialized ? AVLA.getInstance().getEngineVersion() : "";
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getSigLibVersion() {
        return initialized ? AVLA.getInstance().getSigLibVersion() : "";
    }

    /**
     * True when the current ability has an update server, i.e. the engine may go online.
     */
    public static boolean isNetworkEnabled() {
        AbilityInfo ability = currentAbility();
        return ability != null && ability.config != null && ability.config.avUpdate != null;
    }

    /**
     * The current ability's id, 1 before init.
     */
    public static int getAbilityMode() {
        AbilityInfo ability = currentAbility();
        return ability == null ? 1 : ability.abilityId;
    }

    /**
     * True when the last update is older than avl.conf's update.interval (minutes), or there was
     * none.
     */
    public static boolean isUpdateDue() {
        if (!initialized) {
            return false;
        }
        long last = AbilityStore.getInstance().getLastUpdate();
        return last == 0 || System.currentTimeMillis() - last >= EngineConfig.getInstance().updateInterval * 60L * 1000L;
    }

    /**
     * Scans an installed app by its package name, signing certificates and APK file. Null when the
     * engine is not ready or the package cannot be read.
     */
    public static BaseAppInfo scanInstalledApp(Context context, String packageName) {
        if (!initialized) {
            return null;
        }
        AVLA.Detection detection = AVLA.getInstance().scanApp(context, packageName);
        if (detection == null) {
            return null;
        }
        return new BaseAppInfo(packageName, "", detection.level, detection.virusName, detection.descriptions);
    }

    /**
     * Scans an APK file by its digest. Null when the engine is not ready or the file cannot be
     * read.
     */
    public static BaseAppInfo scanFile(String path) {
        if (!initialized) {
            return null;
        }
        AVLA.Detection detection = AVLA.getInstance().scanFile(path);
        if (detection == null) {
            return null;
        }
        return new BaseAppInfo("", path, detection.level, detection.virusName, detection.descriptions);
    }

    /**
     * What the named threat does, as the signature library describes it.
     */
    public static String[] getVirusDescriptions(Context context, String virusName) {
        return initialized ? AVLA.getInstance().getDescriptions(virusName) : new String[0];
    }

    /**
     * Checks the update server for a newer engine package and signature library, on the calling
     * thread. Returns 0 after passing the result to the callback; otherwise -5 not initialized, -4
     * no update server or no network, -3 an update is running, -2 the engine's licence check
     * refused, -1 the server could not be asked.
     */
    public static int checkUpdate(UpdateCheckCallback callback) {
        UpdateManager m = manager;
        if (!initialized || m == null) {
            return -5;
        }
        if (!isNetworkEnabled() || !m.host.isNetworkAvailable()) {
            return -4;
        }
        if (m.running.get() || m.host.getUpdateStatus() == StatusUtils.STATUS_UPDATING) {
            return -3;
        }
        if (!m.host.isKeyValid()) {
            return -2;
        }
        try {
            m.checker = new UpdateChecker(m.host);
            UpdateInfo info = m.checker.check();
            callback.onChecked(info);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Runs an update round on the calling thread (not the main one): start, progress in percent,
     * the result and the finish code reach the listeners on the main thread. Returns 0 when the
     * round ran, or the refusals of checkUpdate (-5, -4, -3, -2) when it did not start, in which
     * case the listeners hear nothing. The finish codes are those of UpdateCore.
     */
    public static int update(ProgressListener progressListener, ResultListener resultListener) {
        UpdateManager m;
        synchronized (AVLEngine.class) {
            m = manager;
            if (!initialized || m == null) {
                return -5;
            }
            if (!isNetworkEnabled()) {
                return -4;
            }
            if (!m.host.isKeyValid()) {
                return -2;
            }
            if (!m.running.compareAndSet(false, true)) {
                return -3;
            }
            m.stopped.set(false);
            m.updateCallback = new EngineCallbackAdapter(progressListener, resultListener);
        }
        UpdateResult result;
        try {
            result = m.updater.update(m.updateCallback, m.stopped);
        } finally {
            m.running.set(false);
        }
        synchronized (AVLEngine.class) {
            // A new avl.conf gives the ability a new config: later checks go by it.
            AbilityInfo ability = AbilityStore.getInstance().getAbility();
            if (manager == m && ability.config != null) {
                manager = new UpdateManager(new EngineBridge(engineContext, ability));
            }
        }
        m.updateCallback.notifyResult(result);
        m.updateCallback.notifyFinish(result.code);
        return 0;
    }

    /**
     * Asks a running update to stop after its current step.
     */
    public static void stopUpdate() {
        UpdateManager m = manager;
        if (m != null && m.running.get()) {
            m.stopped.set(true);
        }
    }

    /**
     * Switches to another ability on a new thread, reporting to the listener there. The new
     * ability's files come from the assets when it ships them; otherwise onSwitched(0) asks for an
     * update to fetch them.
     */
    public static void switchAbility(final int abilityId, final AbilitySwitchListener listener) {
        switchListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onState(0);
                    int code = switchTo(abilityId);
                    if (switchListener == listener) {
                        listener.onSwitched(code);
                    }
                } finally {
                    if (switchListener == listener) {
                        switchListener = null;
                    }
                }
            }
        }, "avl-ability-switch").start();
    }

    /**
     * Cancels a running ability switch: its listener hears onCancel(true) now and nothing more,
     * and an update the switch started stops. Does nothing when no switch runs.
     */
    public static void cancelSwitch() {
        AbilitySwitchListener listener = switchListener;
        if (listener != null) {
            switchListener = null;
            stopUpdate();
            listener.onCancel(true);
        }
    }

    /**
     * Loads what an update installed into the engine.
     */
    public static synchronized void reload(AbilityInfo ability) {
        if (engineContext != null && ability != null && ability.config != null) {
            load(ability);
        }
    }

    private static synchronized int switchTo(int abilityId) {
        UpdateManager m = manager;
        if (!initialized || m == null) {
            return -5;
        }
        if (m.running.get()) {
            return -3;
        }
        AbilityConfig config = EngineConfig.getInstance().getAbility(abilityId);
        if (config == null) {
            return -1;
        }
        AbilityInfo ability = new AbilityInfo(abilityId, config);
        AbilityStore.getInstance().setAbility(ability);
        try {
            installDefaults(ability);
        } catch (IOException e) {
            return -1;
        }
        load(ability);
        manager = new UpdateManager(new EngineBridge(engineContext, ability));
        int code = AVLA.getInstance().hasSignatures() ? 1 : 0;
        AbilityStore.getInstance().setAbilitySwitchResult(abilityId, String.valueOf(code));
        return code;
    }

    private static AbilityInfo currentAbility() {
        return initialized ? AbilityStore.getInstance().getAbility() : null;
    }

    private static void load(AbilityInfo ability) {
        File dataDir = ability.config.getDataDir();
        AVLA.getInstance().load(engineContext, dataDir, new File(dataDir, ability.getMonitorLibraryName()),
                ability.config.scanOption);
    }

    /**
     * Puts the ability's signature library, when the assets have one, where the update would
     * install it, unless one is there already.
     */
    private static void installDefaults(AbilityInfo ability) throws IOException {
        AssetManager assets = engineContext.getAssets();
        File dataDir = ability.config.getDataDir();
        File confDir = new File(dataDir, "avl/conf");
        String assetDir = "avl/" + ability.config.dirName;
        String[] sigFiles = assets.list(assetDir + "/android");
        File sigDir = new File(dataDir, "avl/android");
        String[] present = sigDir.list();
        if (sigFiles != null && sigFiles.length > 0 && (present == null || present.length == 0)) {
            sigDir.mkdirs();
            for (String name : sigFiles) {
                copyAsset(assets, assetDir + "/android/" + name, new File(sigDir, name));
            }
            confDir.mkdirs();
            copyAsset(assets, assetDir + "/avllib.conf", new File(confDir, "avllib.conf"));
        }
    }

    private static void copyAsset(AssetManager assets, String asset, File target) throws IOException {
        InputStream in = assets.open(asset);
        try {
            IoUtils.writeToFile(in, target);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
