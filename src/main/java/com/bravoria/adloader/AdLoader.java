package com.bravoria.adloader;

import android.content.Context;

import com.bravoria.adadapter.BaseNativeAd;
import com.bravoria.preload.PreloadConfig;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.task.TaskQueue;

import java.util.List;

/**
 * Load advertising
 */

public final class AdLoader {
    public PreloadConfig.PoolConfig config;
    public Context context;
    public TaskQueue taskQueue;
    public AdLoadListener listener;
    public int requestCount;
    public HttpError lastError;
    public boolean finished;

    public static final class LoadState{
        public final static int LOADING = 1;
        public final static int IDLE = 2;
        private final static int[] VALUES = {LOADING, IDLE};

        protected LoadState() {
        }
    }

    public interface AdLoadListener{
        void onAdsLoaded(List<BaseNativeAd> list);
        void onError(HttpError error);
    }
    public AdLoader(Context context, PreloadConfig.PoolConfig config){
        // Stores a new PoolConfig built from the argument rather than the caller's instance.
        this.config = new PreloadConfig.PoolConfig(config);
        this.context = context;
        taskQueue = new TaskQueue(1);
    }
    /**
     * Starts a round when none is running: the parallel list first (parallelCount vendors at a
     * time, holding later results up to tempInventoryTime ms), then the serial list one vendor at a
     * time. Ads reach the listener as they arrive; onError comes once, when both are done. One
     * round serves waiting callers and preloading alike, so someoneWaiting changes nothing here.
     */
    public void tryLoad(boolean someoneWaiting) {
        if (getState() == LoadState.LOADING) {
            return;
        }
        requestCount++;
        lastError = null;
        SerialLoadTask parallelTask = new SerialLoadTask(context, config.parallelList, config.parallelCount, config.tempInventoryTime);
        parallelTask.listener = new AdLoader$1(this);
        SerialLoadTask serialTask = new SerialLoadTask(context, config.serialList, 1, 0);
        serialTask.listener = new AdLoader$2(this);
        taskQueue.add(parallelTask);
        taskQueue.add(serialTask);
    }

    /**
     * LOADING whenever the queue still holds a task, IDLE once it is empty; no separate state
     * field has to be kept in sync.
     */
    public int getState() {
        if (taskQueue.size() > 0) {
            return LoadState.LOADING;
        }
        return LoadState.IDLE;
    }
}
