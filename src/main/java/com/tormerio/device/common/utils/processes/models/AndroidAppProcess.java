package com.tormerio.device.common.utils.processes.models;

/**
 * One running app process: its pid and its process name, such as "com.example:remote".
 */
public class AndroidAppProcess {

    public final String name;
    public final int pid;

    public AndroidAppProcess(String name, int pid) {
        this.name = name;
        this.pid = pid;
    }

    /**
     * The package the process belongs to: its name up to the first colon.
     */
    public String getPackageName() {
        return name.split(":")[0];
    }
}
