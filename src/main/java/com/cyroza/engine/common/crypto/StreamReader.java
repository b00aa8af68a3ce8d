package com.cyroza.engine.common.crypto;

import com.cyroza.engine.common.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.CipherInputStream;

/**
 * Reads the engine's files: plain ones whole (readBytes), encrypted ones through the update
 * protocol's AES (decrypt).
 */
public final class StreamReader {

    private static final StreamReader INSTANCE = new StreamReader();

    private StreamReader() {
    }

    public static StreamReader getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copy(in, out);
            return out.toByteArray();
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Wraps the stream so that reading it yields the decrypted bytes.
     */
    public CipherInputStream decrypt(InputStream in) throws IOException {
        try {
            return new CipherInputStream(in, AesCipher.createDecryptor());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
