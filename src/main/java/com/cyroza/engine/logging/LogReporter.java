package com.cyroza.engine.logging;

/**
 * Sends one log file's content to the log server; true when the server took it.
 */
public interface LogReporter {
    boolean report(String url, String logKey, String content);
}
