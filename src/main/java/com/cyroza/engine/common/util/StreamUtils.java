package com.cyroza.engine.common.util;

import com.cyroza.engine.common.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Whole-stream helpers. Unlike IoUtils.copy, copy here closes both streams when it is done.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            IoUtils.copy(in, out);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    public static String bytesToString(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(data, charset);
    }

    /**
     * Reads a small text file as UTF-8, without leading or trailing white space.
     */
    public static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copy(in, out);
            return out.toString("UTF-8").trim();
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
