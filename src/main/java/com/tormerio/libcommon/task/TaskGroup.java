/*
 * Shares one lifecycle state among a set of Tasks and spreads progress, failure and cancellation
 * to each of them. start runs onStart once, on the move from idle. fail and cancel post their
 * per-task calls through a DelayedRunner, and only the first of them posts. Tasks leave through
 * removeTask, which finishes the group once the list is empty; finish also cancels a post that has
 * not yet run.
 */
package com.tormerio.libcommon.task;

import com.tormerio.commons.utils.HttpError;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskGroup {

    protected int state = TaskState.IDLE;

    final List<Task> tasks = new ArrayList<Task>();

    protected DelayedRunner timer;

    public boolean cancelled = false;


    protected abstract void onStart();

    public final void updateProgress(final float progress) {
        // Iterates over a copy because a task callback can remove tasks from the list.
        for (final Task task : new ArrayList<Task>(this.tasks)) {
            task.onProgress(progress);
        }
    }

    public final void fail(final HttpError error) {
        this.state = TaskState.FAILED;

        // Only the first fail or cancel posts; later calls only change state, and cancelled is
        // still set by cancel.
        if (this.timer == null) {
            this.timer = new DelayedRunner();

            this.timer.post(new Runnable() {

                @Override
                public void run() {
                    for (Task task : new ArrayList<Task>(TaskGroup.this.tasks)) {
                        // onError releases each task, removing it from this group, which is why a
                        // copy is iterated.
                        task.onError(error);
                    }
                }
            });
        }
    }

    /**
     * Remove a task
     * 
     * @param remove the Task
     */
    final void removeTask(final Task remove) {
        this.tasks.remove(remove);
        if (this.tasks.isEmpty()) {
            // An empty group finishes even if it never started.
            finish();
        }
    }

    protected void finish() {
        this.state = TaskState.FINISHED;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    final void addTask(final Task task) {
        // Ignores duplicates, so setGroup on a task already present adds nothing.
        if (!this.tasks.contains(task)) {
            this.tasks.add(task);
        }
    }

    /**
     * Get the state
     */
    protected final int getState() {
        return this.state;
    }

    /**
     * Start the group
     */
    protected final void start() {
        if (this.state == TaskState.IDLE) {
            this.state = TaskState.RUNNING;
            onStart();
        }
    }

    /**
     * Cancel all tasks of this group
     */
    public final void cancel() {
        this.cancelled = true;
        this.state = TaskState.CANCELLED;

        if (this.timer == null) {
            this.timer = new DelayedRunner();

            this.timer.post(new Runnable() {

                @Override
                public void run() {
                    for (final Task task : new ArrayList<Task>(TaskGroup.this.tasks)) {
                        // Task.cancel releases the task, which empties the group and triggers
                        // finish after the last task.
                        task.cancel();
                    }
                }
            });
        }
    }
}
