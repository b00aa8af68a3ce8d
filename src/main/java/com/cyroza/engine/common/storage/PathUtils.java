package com.cyroza.engine.common.storage;

import android.content.Context;

import java.io.File;

/**
 * Folders of an update from local files (DefaultUpdateHost): app_avl/sdk/update, with the engine
 * configs by CPU under engine/ and the signature library configs under siglib/.
 */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getDataDir(Context context) {
        File dir = new File(context.getDir("avl", 0), "sdk/update");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * An empty cpu gives the engine folder itself (plain arm).
     */
    public static String getCpuUpdateDir(Context context, String cpu) {
        File dir = new File(getDataDir(context), "engine");
        if (cpu != null && cpu.length() > 0) {
            dir = new File(dir, cpu);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getConfigDir(Context context) {
        File dir = new File(getDataDir(context), "siglib");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
