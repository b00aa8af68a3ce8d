package com.cyroza.engine.logging.record;

import android.content.Context;

import java.io.File;

/**
 * The profile log file of a log channel: app_avl/log/profile_CHANNEL.log.
 */
public final class ProfileLog {

    public String getPath(Context context, String channel) {
        return new File(context.getDir("avl", 0), "log/profile_" + channel + ".log").getAbsolutePath();
    }
}
