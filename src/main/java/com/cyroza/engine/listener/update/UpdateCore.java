package com.cyroza.engine.listener.update;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.UpdateInfo;
import com.cyroza.engine.common.status.StatusUtils;
import com.cyroza.engine.config.ConfUpdater;
import com.cyroza.engine.config.EngineConfig;
import com.cyroza.engine.update.AbilityInfo;
import com.cyroza.engine.update.AbilityStore;
import com.cyroza.engine.update.EngineBridge;
import com.cyroza.engine.update.ModuleUpdater;
import com.cyroza.engine.update.ProgressListener;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One update round: the SDK config (avl.conf, ConfUpdater) first, then the current ability's
 * engine package and signature library (ModuleUpdater) where the server has newer ones. What was
 * installed is loaded into the engine before the round ends, so a scan right after sees it.
 * Codes: 1 updated, 0 already latest, -1 a download or install failed, -2 the config failed its
 * MD5 check, -3 the server could not be reached, -4 stopped.
 */
public final class UpdateCore {
    public static final int CODE_UPDATED = 1;
    public static final int CODE_LATEST = 0;
    public static final int CODE_FAILED = -1;
    public static final int CODE_VERIFY_FAILED = -2;
    public static final int CODE_NETWORK = -3;
    public static final int CODE_STOPPED = -4;

    private final UpdateHost host;

    public UpdateCore(UpdateHost host) {
        this.host = host;
    }

    /**
     * Runs on the calling thread; start and progress (0 to 100) go to the callback, the outcome is
     * returned. stopped is read between the steps.
     */
    public UpdateResult update(final UpdateHostBase callback, AtomicBoolean stopped) {
        callback.notifyStart();
        StatusUtils.setStatus(host.context, StatusUtils.STATUS_UPDATING);
        UpdateResult result = new UpdateResult();
        result.engineVersion = host.getEngineVersion2();
        result.sigLibVersion = host.getSigLibVersion2();
        try {
            result.code = run(callback, stopped);
        } catch (RuntimeException e) {
            result.code = CODE_FAILED;
            result.message = e.toString();
        } finally {
            StatusUtils.setStatus(host.context, StatusUtils.STATUS_IDLE);
        }
        if (result.code >= 0) {
            AbilityStore.getInstance().markUpdated();
            callback.notifyProgress(100);
        }
        result.newEngineVersion = host.getEngineVersion2();
        result.newSigLibVersion = host.getSigLibVersion2();
        if (result.message == null) {
            result.message = describe(result.code);
        }
        host.resetState();
        return result;
    }

    private int run(final UpdateHostBase callback, AtomicBoolean stopped) {
        if (!host.isNetworkAvailable()) {
            return CODE_NETWORK;
        }
        // The config takes the first fifth of the progress, the engine files the rest.
        int conf = new ConfUpdater(new ProgressListener() {
            @Override
            public void onProgress(int current, int total) {
                callback.notifyProgress(current * 20 / total);
            }

            @Override
            public void onFinish(int result) {
            }
        }).checkUpdate();
        if (conf < 0) {
            return conf == -3 ? CODE_NETWORK : conf == -2 ? CODE_VERIFY_FAILED : CODE_FAILED;
        }
        AbilityInfo ability = AbilityStore.getInstance().getAbility();
        boolean installed = conf == 1;
        try {
            if (installed) {
                // The new avl.conf may move the ability's servers.
                ability = new AbilityInfo(ability.abilityId, EngineConfig.getInstance().getAbility(ability.abilityId));
                if (ability.config == null) {
                    return CODE_FAILED;
                }
                AbilityStore.getInstance().setAbility(ability);
            }
            if (stopped.get()) {
                return CODE_STOPPED;
            }
            UpdateInfo info;
            try {
                info = new UpdateChecker(new EngineBridge(host.context, ability)).check();
            } catch (IOException e) {
                return CODE_NETWORK;
            }
            ModuleUpdater modules = new ModuleUpdater(host.context, ability);
            modules.listener = new ProgressListener() {
                @Override
                public void onProgress(int current, int total) {
                    callback.notifyProgress(20 + current * 80 / total);
                }

                @Override
                public void onFinish(int result) {
                }
            };
            try {
                if (info.engineUpdate == 1) {
                    if (modules.updateLibrary() != 1) {
                        return CODE_FAILED;
                    }
                    installed = true;
                }
                if (stopped.get()) {
                    return CODE_STOPPED;
                }
                if (info.sigLibUpdate == 1) {
                    if (modules.updateConfig() != 1) {
                        return CODE_FAILED;
                    }
                    installed = true;
                }
            } finally {
                host.dispatchResult(modules.report);
            }
            return installed ? CODE_UPDATED : CODE_LATEST;
        } finally {
            if (installed) {
                AVLEngine.reload(ability);
            }
        }
    }

    private static String describe(int code) {
        switch (code) {
            case CODE_UPDATED:
                return "updated";
            case CODE_LATEST:
                return "already latest";
            case CODE_VERIFY_FAILED:
                return "config download failed its MD5 check";
            case CODE_NETWORK:
                return "update server not reachable";
            case CODE_STOPPED:
                return "stopped";
            default:
                return "download or install failed";
        }
    }
}
