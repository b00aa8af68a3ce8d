package com.tormerio.device.clean.memory.scan;

import com.tormerio.device.clean.memory.HSAppMemory;

/**
 * Reports one stopped app to the clean's listener, with the count done so far and the total.
 */
public final class MemoryCleanTask$3 implements Runnable {
    final MemoryCleanTask task;
    final int count;
    final int total;
    final HSAppMemory app;

    public MemoryCleanTask$3(MemoryCleanTask memoryCleanTask, int count, int total, HSAppMemory app) {
        this.task = memoryCleanTask;
        this.count = count;
        this.total = total;
        this.app = app;
    }

    @Override
    public final void run() {
        if (this.task.listener != null) {
            try {
                this.task.listener.onProgressUpdated(this.count, this.total, this.app);
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
