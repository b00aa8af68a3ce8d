package com.tormerio.device.monitor.usage;

/**
 * A step a caller runs on its own thread after a mobile usage query of the range from to to: it
 * asks the usage provider (in the process where the monitor records) for the range's recorded
 * total, then tells the listener. The total is not handed on (CompletionListener takes none); the
 * caller waits on the provider's answer for the range before it shows its query's results.
 */
public final class AppUsageManager$1 implements Runnable {
    private final long from;
    private final long to;
    private final AppUsageManager.CompletionListener listener;

    /**
     * @param manager the usage manager whose provider is asked
     */
    public AppUsageManager$1(AppUsageManager manager, long from, long to, AppUsageManager.CompletionListener listener) {
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    @Override
    public void run() {
        AppUsageManager.getMobileUsageTotal(from, to);
        if (listener != null) {
            listener.onComplete();
        }
    }
}
