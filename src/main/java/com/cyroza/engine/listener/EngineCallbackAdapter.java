/*
 * Forwards update-host lifecycle events to a public progress listener and result listener, either
 * of which may be null. The base class is given the main thread's looper. onStart and onFinish
 * increment and decrement a shared active-task counter in SecurityStats, so each start must be
 * matched by a finish to keep that count correct. Internal UpdateResult values are copied field by
 * field into EngineResult before they reach the result listener.
 */
package com.cyroza.engine.listener;

import android.os.Looper;

import com.cyroza.engine.EngineResult;
import com.cyroza.engine.ResultListener;
import com.cyroza.engine.listener.update.UpdateHostBase;
import com.cyroza.engine.listener.update.UpdateResult;
import com.cyroza.engine.security.SecurityStats;
import com.cyroza.engine.update.ProgressListener;

public final class EngineCallbackAdapter extends UpdateHostBase {
    private final ProgressListener callback;
    private final ResultListener resultCallback;

    public EngineCallbackAdapter(ProgressListener progressCallback, ResultListener
            resultCallback) {
        super(Looper.getMainLooper());
        this.callback = progressCallback;
        this.resultCallback = resultCallback;
    }

    @Override
    protected final void onStart() {
        SecurityStats.getInstance().activeTaskCount.incrementAndGet();
    }

    @Override
    protected final void onProgress(int value) {
        if (callback != null) {
            // The total is fixed at 100, so value is passed on as a percentage.
            callback.onProgress(value, 100);
        }
    }

    @Override
    protected final void onResult(UpdateResult result) {
        if (resultCallback != null) {
            ResultListener listener = resultCallback;
            // Copy the internal update result into the public result type
            EngineResult engineResult;
            // A null internal result is passed on as null, not as an empty EngineResult.
            if (result == null) {
                engineResult = null;
            } else {
                engineResult = new EngineResult();
                engineResult.message = result.message;
                engineResult.code = result.code;
                engineResult.engineVersion = result.engineVersion;
                engineResult.newEngineVersion = result.newEngineVersion;
                engineResult.sigLibVersion = result.sigLibVersion;
                engineResult.newSigLibVersion = result.newSigLibVersion;
            }
            listener.onResult(engineResult);
        }
    }

    @Override
    protected final void onFinish(int result) {
        // Undoes the increment from onStart; a run that never reaches onFinish leaves the active
        // count one too high.
        SecurityStats.getInstance().activeTaskCount.decrementAndGet();
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
