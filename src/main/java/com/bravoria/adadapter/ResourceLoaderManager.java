/*
 * Holds one shared TaskQueue, built with the argument 5, on which ad resource downloads and image
 * loads are queued.
 */
package com.bravoria.adadapter;

import com.tormerio.libcommon.task.TaskQueue;

public final class ResourceLoaderManager extends TaskQueue {
    private static final TaskQueue LOADER;

    static {
        LOADER = new TaskQueue(5);
    }

    public static TaskQueue getLoader() {
        return LOADER;
    }
}
