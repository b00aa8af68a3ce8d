package com.cyroza.engine;

/**
 * The public form of an update's outcome: code (1 updated, 0 already latest, below 0 failed), a
 * message, and the engine and signature library versions before and after.
 */
public final class EngineResult {
    public int code;
    public String message;
    public String engineVersion;
    public String newEngineVersion;
    public String sigLibVersion;
    public String newSigLibVersion;
}
