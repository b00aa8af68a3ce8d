package com.bravoria.adadapter;

import com.tormerio.commons.utils.HttpError;

/**
 * Timeout task that reports the load through the normal failure path with code 8.
 */
public final class BaseAdLoader$1 implements Runnable {
    final BaseAdLoader loader;

    public BaseAdLoader$1(BaseAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        BaseAdLoader loader = this.loader;
        HttpError httpError = new HttpError(8, "Request Timeout");
        // Going through notifyFailure replaces any pending delivery and moves RUNNING to FAILED.
        loader.notifyFailure(httpError);
    }
}
