package com.cyroza.engine.listener.update.error;

/**
 * An update manifest that lacks a field the download needs.
 */
public final class ManifestException extends Exception {
    public ManifestException(String message) {
        super(message);
    }
}
