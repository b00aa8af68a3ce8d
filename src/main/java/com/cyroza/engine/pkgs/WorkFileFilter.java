package com.cyroza.engine.pkgs;

import java.io.File;
import java.io.FileFilter;

/**
 * The package files (*.pkg) that PkgDownloader clears from its work folder before unpacking new
 * ones; pkgs.conf and the download folder stay.
 */
final class WorkFileFilter implements FileFilter {
    final PkgDownloader downloader;

    WorkFileFilter(PkgDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".pkg");
    }
}
