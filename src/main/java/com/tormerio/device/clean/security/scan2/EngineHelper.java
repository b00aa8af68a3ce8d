package com.tormerio.device.clean.security.scan2;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.common.util.Md5Utils;
import com.tormerio.app.framework.AppFramework;

import java.io.File;

/**
 * Engine calls shared by the scan, update and switch sessions.
 */
public final class EngineHelper {

    private EngineHelper() {
    }

    /**
     * Loads the engine if needed: 0 when it is ready, 1001 when it cannot be loaded.
     */
    public static int initEngine() {
        return AVLEngine.init(AppFramework.getContext()) == 0 ? 0 : 1001;
    }

    /**
     * MD5 of an APK file, "" when it cannot be read: the key under which a verdict is recorded.
     */
    public static String calculateHash(File file) {
        String md5 = Md5Utils.fileMd5(file.getPath());
        return md5 == null ? "" : md5;
    }
}
