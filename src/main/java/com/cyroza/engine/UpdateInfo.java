package com.cyroza.engine;

/**
 * What an update check found: for the engine package and for the signature library, whether an
 * update exists (1) or not (0), its size in bytes and its version.
 */
public final class UpdateInfo {
    public int engineUpdate;
    public long engineSize;
    public String newEngineVersion = "";
    public int sigLibUpdate;
    public long sigLibSize;
    public String newSigLibVersion = "";
}
