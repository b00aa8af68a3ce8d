/*
 * Pairs a value with the Handler returned by FileUtils.ensureHandler for the handler given.
 */
package com.tormerio.device.common.task;

import android.os.Handler;

import com.tormerio.device.common.utils.FileUtils;

public final class TaskResult<T> {
    public T value;
    public Handler handler;

    public TaskResult(T value, Handler handler) {
        this.value = value;
        this.handler = FileUtils.ensureHandler(handler);
    }
}
