package com.cyroza.engine.update;

/**
 * Progress of an update: onProgress as steps done of a total (percent when the total is 100),
 * then onFinish once with the result code (1 updated, 0 already latest, below 0 failed).
 */
public interface ProgressListener {
    void onProgress(int current, int total);

    void onFinish(int result);
}
