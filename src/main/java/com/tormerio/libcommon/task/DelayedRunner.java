/*
 * Runs a Runnable once after a delay on the thread that called post or postDelayed. A
 * java.util.Timer waits on its own thread, then posts to a Handler, which runs the task on the
 * caller's Looper. The cancelled flag is checked on that thread just before running, so cancel
 * takes effect even after the timer has fired but before the posted runnable runs.
 */
package com.tormerio.libcommon.task;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public final class DelayedRunner {

    /**
     * The Timer
     */
    private Timer timer;

    // Elapsed time and delay
    private long elapsed, delay;

    // Runnable
    Runnable task;

    // True if will be repeated
    boolean repeat;

    // True if has been cancelled
    boolean cancelled;

    // The handler
    Handler handler;

    /**
     * Start the timer
     */
    private void schedule(final int msec, final Handler handler, final Runnable task) {
        this.elapsed = 0;
        this.delay = msec;
        this.task = task;
        this.repeat = false;
        this.handler = handler;
        this.cancelled = false;

        this.timer = new Timer();

        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                // Moves execution from the Timer thread to the Handler's thread.
                DelayedRunner.this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!DelayedRunner.this.cancelled && DelayedRunner.this.task != null) {
                            DelayedRunner.this.task.run();

                            if (!DelayedRunner.this.repeat) {
                                // Releases the Timer thread once a one-shot task has run.
                                DelayedRunner.this.cancel();
                            }
                        }
                    }
                });
            }
        };

        if (repeat) {
            this.timer.schedule(t, msec, 0);
        }
        else {
            this.timer.schedule(t, msec);
        }
    }

    public final void cancel() {
        this.cancelled = true;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        // Dropping the task also makes the posted runnable skip it.
        this.task = null;
    }

    /**
     * Post a runnable immediately
     */
    public final void post(final Runnable task) {
        // The no-arg Handler binds to the calling thread's Looper, so callers must be on a thread
        // with a Looper.
        this.schedule(0, new Handler(), task);
    }

    /**
     * Post a runnable, with delay
     */
    public final void postDelayed(final Runnable task, final int msec) {
        this.schedule(msec, new Handler(), task);
    }
}
