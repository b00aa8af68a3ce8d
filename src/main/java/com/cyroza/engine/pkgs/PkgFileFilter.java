package com.cyroza.engine.pkgs;

import java.io.File;
import java.io.FileFilter;

/**
 * The package files (*.pkg) of PkgCache's folder.
 */
final class PkgFileFilter implements FileFilter {
    final PkgCache cache;

    PkgFileFilter(PkgCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".pkg");
    }
}
