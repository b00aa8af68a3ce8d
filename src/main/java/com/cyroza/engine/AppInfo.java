package com.cyroza.engine;

/**
 * An app or APK file with its scan verdict.
 */
public interface AppInfo {
    /**
     * The APK file scanned, or "" for an installed app scanned by package name.
     */
    String getPath();

    /**
     * 0 is safe; higher is more dangerous, on the implementor's scale.
     */
    int getDangerLevel();

    /**
     * The threat's name, "" when safe.
     */
    String getVirusName();

    String getIconPath();
}
