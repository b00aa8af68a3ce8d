/*
 * Withdraws one waiting callback from its controller and re-evaluates loading, so an abandoned
 * request stops holding the loader active. A null callback does nothing.
 */
package com.bravoria.preload;

final class RemoveAdTask implements Runnable {
    final AdPlacementController controller;
    final PlacementLoader callback;

    RemoveAdTask(AdPlacementController controller, PlacementLoader callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            this.controller.pendingCallbacks.remove(this.callback);
            this.controller.tryLoad();
        }
    }
}
