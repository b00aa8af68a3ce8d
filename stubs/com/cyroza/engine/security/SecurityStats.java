/*
 * Stand-in for the AVL scan engine's task counter (the engine is outside code that is not
 * rebuilt; see README, "Stand-ins"): how many update tasks are under way.
 */
package com.cyroza.engine.security;

import java.util.concurrent.atomic.AtomicInteger;

public final class SecurityStats {
    private static final SecurityStats INSTANCE = new SecurityStats();

    public final AtomicInteger activeTaskCount = new AtomicInteger(0);

    private SecurityStats() {
    }

    public static SecurityStats getInstance() {
        return INSTANCE;
    }
}
