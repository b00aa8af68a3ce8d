/*
 * Pairs an ability id with its AbilityConfig, derives the native library file names for that id,
 * and builds one LogManager per instance on the first getEngine call. That LogManager is wired
 * from an EngineLogSettings over the config, a LogWriter and the shared EngineContext, and
 * getEngine is synchronized so concurrent callers get the same instance.
 */
package com.cyroza.engine.update;

import com.cyroza.engine.config.AbilityConfig;
import com.cyroza.engine.content.EngineContext;
import com.cyroza.engine.logging.LogManager;
import com.cyroza.engine.logging.LogWriter;

public final class AbilityInfo {
    private LogManager engine;
    public final int abilityId;
    public final AbilityConfig config;

    public AbilityInfo(int i, AbilityConfig abilityConfig) {
        this.abilityId = i;
        this.config = abilityConfig;
    }

    /**
     * Id 1 uses the bare name; any other id is appended in decimal, so id 3 gives libavla3.so.
     */
    public final String getLibraryName() {
        if (this.abilityId == 1) {
            return "libavla.so";
        }
        return String.format("libavla%d.so", Integer.valueOf(this.abilityId));
    }

    public final String getMonitorLibraryName() {
        if (this.abilityId == 1) {
            return "libavlm.so";
        }
        return String.format("libavlm%d.so", Integer.valueOf(this.abilityId));
    }

    public final synchronized LogManager getEngine() {
        if (this.engine == null) {
            EngineLogSettings engineLogSettings = new EngineLogSettings(this.config);
            EngineContext context = EngineContext.getInstance();
            LogWriter logWriter = new LogWriter(context, engineLogSettings);
            this.engine = new LogManager(context, logWriter, engineLogSettings);
        }
        return this.engine;
    }
}
