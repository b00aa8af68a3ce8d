/*
 * Adapts one AbilityInfo to the DefaultUpdateHost callbacks. Path queries go to the ability's
 * AbilityConfig, and results and resets go to the LogManager from getEngine: dispatchResult adds a
 * record to it and resetState asks it to upload.
 */
package com.cyroza.engine.update;

import android.content.Context;

import com.cyroza.engine.listener.update.DefaultUpdateHost;
import com.cyroza.engine.report.model.ReportProvider;

import java.io.File;

public final class EngineBridge extends DefaultUpdateHost {
    private final AbilityInfo config;

    public EngineBridge(Context context, AbilityInfo abilityInfo) {
        super(context);
        this.config = abilityInfo;
    }

    @Override
    public final String getDataDir() {
        // Creates sdk/update under the config data dir on every call. The mkdirs result is not
        // checked, and the absolute path is returned either way.
        File dataDir = this.config.config.getDataDir();
        File file = new File(dataDir, "sdk/update");
        file.mkdirs();
        return file.getAbsolutePath();
    }

    @Override
    public final String getCpuConfigPath(String str) {
        return this.config.config.getEnginePath(str);
    }

    @Override
    public final void dispatchResult(ReportProvider record) {
        this.config.getEngine().addRecord(record);
    }

    @Override
    public final String getConfigPath(String str) {
        return this.config.config.getSiglibPath(str);
    }

    @Override
    public final void resetState() {
        this.config.getEngine().upload();
    }

    @Override
    public final void release() {
        this.config.getEngine();
    }
}
