/*
 * Supplies the LogSettings for one ability: fixed profile and exception log keys, log file paths,
 * a native log directory, a limit of 100, a DefaultLogReporter, no proxy host, and a report URL
 * built from the config's logUpload section. Each call reads the config and EngineContext afresh,
 * so nothing is cached between calls.
 */
package com.cyroza.engine.update;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.config.AbilityConfig;
import com.cyroza.engine.content.EngineContext;
import com.cyroza.engine.logging.DefaultLogReporter;
import com.cyroza.engine.logging.LogReporter;
import com.cyroza.engine.logging.LogSettings;
import com.cyroza.engine.logging.record.ExceptionLog;
import com.cyroza.engine.logging.record.ProfileLog;

import java.io.File;

public final class EngineLogSettings implements LogSettings {
    private final AbilityConfig config;

    public EngineLogSettings(AbilityConfig abilityConfig) {
        this.config = abilityConfig;
    }

    @Override
    public final String getProfileLogKey() {
        return "PROFILE_AVL_LOG";
    }

    @Override
    public final String getProfileLogPath(Context context) {
        return new ProfileLog().getPath(context, this.config.logUpload.channel);
    }

    @Override
    public final String getExceptionLogKey() {
        return "EXCEPTION_AVL_LOG";
    }

    @Override
    public final String getExceptionLogPath(Context context) {
        return new ExceptionLog().getPath(context);
    }

    @Override
    public final String getNativeLogPath() {
        // Mode 0 asks Context.getDir for the app-private directory named by the config's dirName,
        // which creates it if needed.
        File dir = EngineContext.getInstance().getDir(this.config.dirName, 0);
        return new File(dir, "native_log").getAbsolutePath();
    }

    @Override
    public final int getLogLimit() {
        return 100;
    }

    @Override
    public final LogReporter createReporter() {
        return new DefaultLogReporter();
    }

    @Override
    public final String getProxyHost() {
        return null;
    }

    @Override
    public final String getReportUrl() {
        // Returns null, which disables reporting, when there is no logUpload section or its url is
        // empty. Otherwise the result is url?channel=C&pkg=P; for example url U, channel c1 and
        // package p.q give U?channel=c1&pkg=p.q. A null channel or package becomes an empty value.
        AbilityConfig abilityConfig = this.config;
        if (abilityConfig.logUpload == null) {
            return null;
        }
        Context context = EngineContext.getInstance();
        String str = abilityConfig.logUpload.url;
        String str2 = abilityConfig.logUpload.channel;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String packageName = context.getPackageName();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(str).append("?channel=").append(str2 == null ? "" : str2).append("&pkg=").append(packageName == null ? "" : packageName);
        return stringBuffer.toString();
    }
}
