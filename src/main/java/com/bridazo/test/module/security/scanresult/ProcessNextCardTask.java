/*
 * Runnable that the adapter posts to its handler so that, when it runs, the issue flow moves on to
 * the next card.
 */
package com.bridazo.test.module.security.scanresult;

final class ProcessNextCardTask implements Runnable {
    final SecurityScanResultAdapter adapter;

    ProcessNextCardTask(SecurityScanResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        this.adapter.processNextCard();
    }
}
