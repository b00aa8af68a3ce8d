package com.pridefen.ads.config;

/** Switches that the debug broadcast (DebugSwitchReceiver) turns on and off at run time. */
public final class DebugSwitches {
    /** Logs through YeLog. */
    public static boolean logEnabled = false;
    /** Also prints the YeLog.dp lines. */
    public static boolean logPrintEnabled = false;
    /** Test mode of the ad sources. */
    public static boolean testEnabled = false;

    private DebugSwitches() {
    }
}
