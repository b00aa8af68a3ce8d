package com.cyroza.engine;

/**
 * Receives the result of AVLEngine.checkUpdate, on the checking thread.
 */
public interface UpdateCheckCallback {
    void onChecked(UpdateInfo info);
}
