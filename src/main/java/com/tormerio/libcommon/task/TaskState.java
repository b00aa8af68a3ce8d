package com.tormerio.libcommon.task;

/** The states of a {@link Task} and its {@link TaskGroup}. */
public final class TaskState {
    public static final int IDLE = 0;
    public static final int RUNNING = 1;
    public static final int CANCELLED = 2;
    public static final int FAILED = 3;
    public static final int FINISHED = 4;

    private TaskState() {
    }
}
