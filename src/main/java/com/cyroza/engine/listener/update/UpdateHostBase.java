package com.cyroza.engine.listener.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the update lifecycle on its looper: the updater calls notify* from its own thread and
 * the on* methods run in order on the looper's thread.
 */
public abstract class UpdateHostBase extends Handler {
    private static final int MSG_START = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_RESULT = 3;
    private static final int MSG_FINISH = 4;

    protected UpdateHostBase(Looper looper) {
        super(looper);
    }

    public final void notifyStart() {
        obtainMessage(MSG_START).sendToTarget();
    }

    /**
     * Progress in percent.
     */
    public final void notifyProgress(int percent) {
        obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
    }

    public final void notifyResult(UpdateResult result) {
        obtainMessage(MSG_RESULT, result).sendToTarget();
    }

    public final void notifyFinish(int code) {
        obtainMessage(MSG_FINISH, code, 0).sendToTarget();
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                onStart();
                break;
            case MSG_PROGRESS:
                onProgress(msg.arg1);
                break;
            case MSG_RESULT:
                onResult((UpdateResult) msg.obj);
                break;
            case MSG_FINISH:
                onFinish(msg.arg1);
                break;
            default:
                break;
        }
    }

    protected abstract void onStart();

    protected abstract void onProgress(int percent);

    protected abstract void onResult(UpdateResult result);

    protected abstract void onFinish(int code);
}
