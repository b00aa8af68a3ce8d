/*
 * Stand-in for the AVL scan engine's scan options (the engine is outside code that is not
 * rebuilt; see README, "Stand-ins"). Holds what avl.conf sets; the stand-in engine scans every
 * app the same way whatever they say.
 */
package com.cyroza.engine.security;

public final class AVLScanOption {
    public int scanMode;
    public int scanCategory;
    public int scanOutput;
}
