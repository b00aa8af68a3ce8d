package com.cyroza.engine.common.util;

import com.cyroza.engine.common.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File moves and copies of the updater. Each returns whether it succeeded instead of throwing.
 */
public final class FileOps {

    private FileOps() {
    }

    public static boolean copy(File from, File to) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            IoUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Renames the file, or copies it and deletes the source when the rename fails (another file
     * system).
     */
    public static boolean move(File from, File to) {
        if (from.renameTo(to)) {
            return true;
        }
        return copy(from, to) && from.delete();
    }

    public static boolean deleteDir(String path) {
        File dir = new File(path);
        IoUtils.deleteRecursively(dir);
        return !dir.exists();
    }
}
