package com.cyroza.engine;

/**
 * Receives an update's outcome, on the main thread.
 */
public interface ResultListener {
    void onResult(EngineResult result);
}
