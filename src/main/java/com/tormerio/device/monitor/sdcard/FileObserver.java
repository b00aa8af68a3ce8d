package com.tormerio.device.monitor.sdcard;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;

/**
 * Watches one directory and reports its events with full paths. Built on android.os.FileObserver,
 * which gives no inotify cookie: every event carries cookie 0, so a MOVED_FROM pairs with the
 * MOVED_TO that follows it.
 */
public abstract class FileObserver {
    /**
     * The events SdcardFileObserver acts on: create, delete and moves inside the directory, and
     * the deletion of the directory itself.
     */
    public static final int EVENT_MASK = android.os.FileObserver.CREATE | android.os.FileObserver.DELETE
            | android.os.FileObserver.MOVED_FROM | android.os.FileObserver.MOVED_TO
            | android.os.FileObserver.DELETE_SELF;

    /**
     * A name for the observer in logs.
     */
    public String tag;
    /**
     * The observer's own thread, for starting and stopping it off the caller's.
     */
    public final Handler handler;

    private final String path;
    private final int mask;
    private android.os.FileObserver observer;

    public FileObserver(String path, int mask) {
        this.path = path;
        this.mask = mask;
        HandlerThread thread = new HandlerThread("FileObserver:" + path);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public final synchronized void startWatching() {
        if (observer == null) {
            observer = new android.os.FileObserver(path, mask) {
                @Override
                public void onEvent(int event, String name) {
                    // The name is relative to the watched directory, and absent for events of the
                    // directory itself.
                    FileObserver.this.onEvent(event, 0, name == null ? path : new File(path, name).getPath());
                }
            };
        }
        observer.startWatching();
    }

    public final synchronized void stopWatching() {
        if (observer != null) {
            observer.stopWatching();
        }
    }

    /**
     * event is the inotify mask of the event (IN_ISDIR set for directories), path the full path.
     */
    public abstract void onEvent(int event, int cookie, String path);
}
