package com.tormerio.device.clean.memory.scan;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

/**
 * Delivers the clean's success, the stopped apps and the memory they held, and then drops the
 * listener and handler, as a failure does (MemoryCleanTask.reportError).
 */
public final class MemoryCleanTask$4 implements Runnable {
    final MemoryCleanTask task;
    final List<HSAppMemory> apps;
    final long size;

    public MemoryCleanTask$4(MemoryCleanTask memoryCleanTask, List<HSAppMemory> apps, long size) {
        this.task = memoryCleanTask;
        this.apps = apps;
        this.size = size;
    }

    @Override
    public final void run() {
        if (this.task.listener != null) {
            try {
                this.task.listener.onSucceeded(this.apps, this.size);
                this.task.listener = null;
                this.task.handler = null;
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
