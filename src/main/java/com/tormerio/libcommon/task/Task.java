/*
 * A unit of work that belongs to a TaskGroup and optionally to a TaskQueue. start moves an idle
 * task to running and starts its group. cancel, onError and finish each set an end state and call
 * release. release detaches the task from its group and queue, then posts queue.startNext through
 * a DelayedRunner so waiting work starts after the current call returns. The group must be
 * non-null, because the constructor registers the task with it immediately.
 */
package com.tormerio.libcommon.task;

import com.tormerio.commons.utils.HttpError;

public abstract class Task {




    /**
     * Returns if your sub task can be added into another incompleted task.
     * Always return false unless you know what you're doing
     */
    public boolean isCompatibleWith(final Task other) {
        return false;
    }

    public Object tag;


    private TaskError pendingError;

    protected int state = TaskState.IDLE;

    public TaskGroup group;

    TaskQueue queue;

    private DelayedRunner timer;

    public Task(final TaskGroup group) {
        this.group = group;
        this.group.addTask(this);
    }

    public final void start() {
        // Only an idle task starts; group.start in turn calls onStart only for an idle group.
        if (this.state == TaskState.IDLE) {
            this.state = TaskState.RUNNING;
            this.group.start();
        }
    }

    private void release() {
        this.pendingError = null;
        // Removing the last task finishes the group.
        this.group.removeTask(this);

        if (this.queue != null) {
            final TaskQueue q = this.queue;
            // A task sits in either the work list or the wait list, so the wait list is searched
            // only when the work list misses.
            if (!TaskQueue.removeTask(this, q.workList)) {
                TaskQueue.removeTask(this, q.waitList);
            }

            if (q.workList.isEmpty() && q.waitList.isEmpty()) {
                // All done
            }
            if (q.timer != null) {
                q.timer.cancel();
            }
            // Replacing any pending runner leaves at most one deferred startNext per queue.
            q.timer = new DelayedRunner();
            q.timer.post(new Runnable() {

                @Override
                public void run() {
                    q.startNext();
                }
            });

        }

        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    protected void cancel() {
        this.state = TaskState.CANCELLED;
        release();
    }

    protected void onProgress(final float progress) {
    }

    protected void onError(final HttpError error) {
        this.state = TaskState.FAILED;
        release();
    }

    final void setGroup(final TaskGroup group) {
        this.group.removeTask(this);
        this.group = group;
        // Takes the new group's state, so a task joining a running group counts as running and
        // start on it does nothing.
        this.state = group.getState();
        group.addTask(this);
    }

    public void finish() {
        this.state = TaskState.FINISHED;

        release();
    }
}
