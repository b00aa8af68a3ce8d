package com.cyroza.engine.listener.update;

/**
 * Outcome of one update round: code (1 updated, 0 already latest, below 0 failed) and the
 * versions before and after.
 */
public final class UpdateResult {
    public int code;
    public String message;
    public String engineVersion;
    public String newEngineVersion;
    public String sigLibVersion;
    public String newSigLibVersion;
}
