/*
 * Finds the running Application through the ActivityThread class by reflection and caches it in a
 * static field, which later calls from any thread can read.
 */
package com.cyroza.engine.content;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * AVL模块获取Context的全局入口，只能在主线程调用
 * 
 */
public class GlobalContext {

    private static Application application;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Get context of application.
     */
    public static Context getAppContext() {
        // Double-checked locking: once the Application is cached, any thread gets it. Before that,
        // the lookup runs only on the main thread; other threads get an IllegalStateException.
        if (application == null) {
            synchronized (GlobalContext.class) {
                if (application == null) {
                    if (isMainThread()) {
                        // obtain the Application via ActivityThread reflection
                        try {
                            final Class atClass = Class.forName("android.app.ActivityThread");
                            final Method method = atClass.getMethod("currentActivityThread");
                            // currentActivityThread is static, so the receiver passed to invoke is
                            // ignored.
                            final Object atObject = method.invoke(atClass);
                            final Method applicationMethd = atObject.getClass().getMethod("getApplication");
                            application = (Application) applicationMethd.invoke(atObject);
                        } catch (Exception e) {
                            // On a reflection failure the trace is printed and null is returned;
                            // the next call tries the lookup again.
                            e.printStackTrace();
                        }

                    } else {
                        throw new IllegalStateException("method called is not in main thread.");
                    }
                }
            }
        }
        return application;
    }
}
