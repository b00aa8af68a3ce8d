package com.cyroza.engine.logging.record;

import android.content.Context;

import java.io.File;

/**
 * The exception log file: app_avl/log/exception.log.
 */
public final class ExceptionLog {

    public String getPath(Context context) {
        return new File(context.getDir("avl", 0), "log/exception.log").getAbsolutePath();
    }
}
