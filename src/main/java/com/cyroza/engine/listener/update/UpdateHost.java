package com.cyroza.engine.listener.update;

import android.content.Context;

import com.cyroza.engine.report.model.ReportProvider;

/**
 * What the updater asks of its surroundings: where to put and find the update files, how to
 * install a database, the engine's state, and where reports go.
 */
public abstract class UpdateHost {
    protected final Context context;

    public UpdateHost(Context context) {
        this.context = context;
    }

    /**
     * Returns 1 when the package was installed into destDir, -1 otherwise.
     */
    public abstract int installDatabase(String srcFile, String destDir);

    public abstract int installDatabaseWithKey(String srcFile, String destDir, String encKey);

    public abstract String getDataDir();

    /**
     * Where the engine package's description for the given engine version is.
     */
    public abstract String getCpuConfigPath(String engineVersion);

    public abstract void dispatchResult(ReportProvider report);

    /**
     * Where the signature library's description for the given library version is.
     */
    public abstract String getConfigPath(String sigLibVersion);

    public abstract void resetState();

    public abstract void release();

    public abstract boolean isKeyValid();

    public abstract String getEngineVersion2();

    public abstract String getSigLibVersion2();

    public abstract boolean isNetworkAvailable();

    public abstract int getUpdateStatus();
}
