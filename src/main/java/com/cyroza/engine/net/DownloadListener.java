package com.cyroza.engine.net;

/**
 * Download progress as the fraction done, from 0 to 1.
 */
public interface DownloadListener {
    void onProgress(float fraction);
}
