package com.bridazo.test;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared background executor, for work that should not wait behind AsyncTask's serial
 * queue (the privacy policy and terms pages load their texts on it).
 */
public final class ExecutorManager {

    private static final ExecutorManager INSTANCE = new ExecutorManager();

    public final Executor executor;

    private ExecutorManager() {
        executor = Executors.newCachedThreadPool();
    }

    public static ExecutorManager getInstance() {
        return INSTANCE;
    }
}
