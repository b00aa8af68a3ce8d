/*
 * Process-wide ContextWrapper singleton around the application context. The engine's config and
 * update code get their private directories through it. The wrapped context is fixed at first
 * creation and never replaced.
 */
package com.cyroza.engine.content;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * AVL模块使用的Context包装类
 * 
 */
public final class EngineContext extends ContextWrapper {

    private static EngineContext instance = null;
    private static Context appContext = null;

    /**
     * 获取avl Context单例。仅在主线程中可以首次创建，否则返回null
     */
    public synchronized static EngineContext getInstance() {
        // Without a Context argument, the instance can be created only on the main thread, because
        // GlobalContext throws elsewhere. Off the main thread before creation, this returns null.
        if (instance == null && GlobalContext.isMainThread()) {
            final Context context = GlobalContext.getAppContext();
            if (context != null) {
                instance = new EngineContext(context);
                if (!hasAppContext()) {
                    setAppContext(context);
                }
                return instance;
            }
        }
        return (instance != null && !hasAppContext()) ? null : instance;
    }

    /**
     * 获取avl Context单例，如果context为null则返回null，否则返回 单例。
     */
    public synchronized static EngineContext getInstance(Context context) {
        // Later calls with a different context still return the wrapper created first.
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new EngineContext(context);
        }
        if (!hasAppContext()) {
            setAppContext(context);
        }
        return instance;
    }

    private EngineContext(Context context) {
        super(context);
    }

    private static void setAppContext(Context context) {
        // Set once; the first non-null context wins and later ones are ignored.
        if (!hasAppContext()) {
            appContext = context;
        }
    }

    private static boolean hasAppContext() {
        return appContext != null ? true : false;
    }

}
