package com.cyroza.engine.listener.update.exception;

/**
 * An update index that lacks a field the download needs.
 */
public final class UpdateException extends Exception {
    public UpdateException(String message) {
        super(message);
    }
}
