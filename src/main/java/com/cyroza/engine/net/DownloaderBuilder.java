package com.cyroza.engine.net;

import com.cyroza.engine.net.client.RequestExecutor;

import java.io.File;

/**
 * Builds a Downloader: setDirectory (the working folder) and setClient, then prepare, then
 * build.
 */
public final class DownloaderBuilder {
    private File directory;
    private RequestExecutor client;

    public DownloaderBuilder setDirectory(File directory) {
        this.directory = directory;
        return this;
    }

    public DownloaderBuilder setClient(RequestExecutor client) {
        this.client = client;
        return this;
    }

    /**
     * Creates the working folder.
     */
    public DownloaderBuilder prepare() {
        if (directory != null) {
            directory.mkdirs();
        }
        return this;
    }

    public Downloader build() {
        if (directory == null || client == null) {
            throw new IllegalStateException("directory and client are required");
        }
        return new Downloader(directory, client);
    }
}
