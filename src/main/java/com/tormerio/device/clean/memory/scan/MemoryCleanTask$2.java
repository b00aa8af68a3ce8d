package com.tormerio.device.clean.memory.scan;

/**
 * Tells the clean's listener that the clean has started. Posted on the task's handler before the
 * kills begin.
 */
public final class MemoryCleanTask$2 implements Runnable {
    final MemoryCleanTask task;

    public MemoryCleanTask$2(MemoryCleanTask memoryCleanTask) {
        this.task = memoryCleanTask;
    }

    @Override
    public final void run() {
        if (this.task.listener != null) {
            try {
                this.task.listener.onStarted();
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
