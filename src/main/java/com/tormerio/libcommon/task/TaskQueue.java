/*
 * Runs Tasks in batches, holding lists of tasks in waitList and moving them to workList. At most
 * maxConcurrent lists run at once. A new task joins the first list whose head task reports it
 * compatible and shares that task's group; otherwise it gets a list of its own at the end of
 * waitList. startNext moves lists from the head of waitList and starts their tasks. Tasks leave
 * through Task.release, which calls removeTask and later startNext again, so finished work pulls
 * in the next waiting list.
 */
package com.tormerio.libcommon.task;

import java.util.ArrayList;
import java.util.List;

/**
 * A parallel task queue
 */
public class TaskQueue {

    /**
     * Maximum concurrent tasks
     */
    private int maxConcurrent;

    /**
     * True if paused
     */
    private boolean paused;

    /**
     * The timer
     */
    DelayedRunner timer;

    /**
     * Work & wait list
     */
    List<List<Task>> workList, waitList;

    public TaskQueue() {
        this(10);
    }

    public TaskQueue(int max) {
        // The limit counts lists, not individual tasks.
        this.maxConcurrent = max;
        this.workList = new ArrayList<List<Task>>(max);
        this.waitList = new ArrayList<List<Task>>();
    }

    /**
     * Remove the task from a list
     */
    static boolean removeTask(final Task task, List<List<Task>> list) {
        List<Task> on = null;
        boolean found = false;
        for (final List<Task> t : list) {
            if (t.contains(task)) {
                t.remove(task);
                on = t;
                found = true;
                break;
            }
        }
        // An emptied list is dropped, so workList.size() counts only active lists.
        if (found && on.isEmpty()) {
            list.remove(on);
        }
        return found;
    }

    /**
     * Try put the task into a compatible group
     * 
     * @return The index, or -1 if no compatible group was found
     */
    private static int addToCompatibleGroup(Task task, List<List<Task>> list) {
        for (int i = 0; i < list.size(); i++) {
            final List<Task> g = list.get(i);
            // Only the first task of each list is asked, through isCompatibleWith of the new task.
            if (!g.isEmpty()) {
                final Task t = g.get(0);
                if (task.isCompatibleWith(t)) {
                    task.setGroup(t.group);
                    g.add(task);
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Find tasks by tag
     */
    public final List<Task> findByTag(final Object tag) {
        final List<Task> result = new ArrayList<Task>();

        for (final List<Task> list : this.workList) {
            for (final Task task : list) {
                // A task with a null tag never matches, even when the tag searched for is null.
                if (task.tag != null && task.tag.equals(tag)) {
                    result.add(task);
                }
            }
        }

        for (final List<Task> list : this.waitList) {
            for (final Task task : list) {
                if (task.tag != null && task.tag.equals(tag)) {
                    result.add(task);
                }
            }
        }

        return result;
    }

    /**
     * Set the maximum concurrent tasks
     */
    public final void setMaxConcurrent(final int max) {
        if (max != this.maxConcurrent) {
            this.maxConcurrent = max;
            // Raising the limit starts waiting lists at once; lowering it stops nothing that is
            // already running.
            this.startNext();
        }
    }

    /**
     * Add a task to the queue
     */
    public final void add(final Task task) {
        this.addTask(task, false);
    }

    public final void addTask(final Task task, final boolean jump) {
        if (task == null) {
            return;
        }
        task.queue = this;

        // A task joining a running list is not started here; setGroup gives it the running state
        // already.
        if (addToCompatibleGroup(task, this.workList) < 0) {
            int idx = addToCompatibleGroup(task, this.waitList);

            if (idx < 0) {
                idx = this.waitList.size();
                final List<Task> list = new ArrayList<Task>();
                list.add(task);
                this.waitList.add(list);
            }

            // With three waiting lists, a new list gets index 3, and jump moves it to index 0 so
            // it starts next.
            if (jump && idx != 0) {
                final List<Task> list = this.waitList.remove(idx);
                this.waitList.add(0, list);
            }

            // Resume the work
            this.startNext();
        }
    }

    /**
     * Start the next task
     */
    protected final void startNext() {
        if (!this.paused) {
            while (this.workList.size() < this.maxConcurrent && this.waitList.size() > 0) {
                final List<Task> list = this.waitList.get(0);
                this.waitList.remove(0);
                this.workList.add(list);

                // Iterates over a copy so tasks added or removed while starting do not disturb the
                // loop.
                for (final Task task : new ArrayList<Task>(list)) {
                    task.start();
                }
            }
        }
    }

    /**
     * Finish all tasks
     */
    public final void finishAll() {
        this.waitList.clear();
        while (!this.workList.isEmpty()) {
            final List<Task> list = this.workList.get(0);
            // Each finish releases the task, which removes it from this list and removes the
            // emptied list from workList. Both loops depend on that removal to end.
            while (!list.isEmpty()) {
                final Task task = list.get(0);
                task.finish();
            }
        }
    }

    /**
     * Number of running tasks plus number of waiting groups
     */
    public final int size() {
        int size = 0;

        // With running lists of 3 and 1 tasks and two waiting lists, size is 4 + 2 = 6.
        for (final List<Task> list : this.workList) {
            size += list.size();
        }

        return size + this.waitList.size();
    }
}
