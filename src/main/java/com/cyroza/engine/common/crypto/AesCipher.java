package com.cyroza.engine.common.crypto;

import com.tormerio.commons.config.RemoteConfig;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The update protocol's own encoding: AES (ECB, PKCS#5 padding) with the 16-byte key set under
 * Application/Modules/Security/EngineUpdateKey in the app's settings. The server encrypts the
 * MD5 header of a config download and the package filter files with it; the engine decrypts.
 */
public final class AesCipher {

    private static final AesCipher INSTANCE = new AesCipher();

    /**
     * The decrypting cipher, ready after init().
     */
    public Cipher cipher;

    private AesCipher() {
    }

    public static AesCipher getInstance() {
        return INSTANCE;
    }

    /**
     * (Re)creates the decrypting cipher from the current key setting.
     */
    public synchronized void init() throws GeneralSecurityException {
        cipher = createDecryptor();
    }

    /**
     * A new decrypting cipher of its own, for a caller that streams through it.
     */
    public static Cipher createDecryptor() throws GeneralSecurityException {
        String key = RemoteConfig.optString("", "Application", "Modules", "Security", "EngineUpdateKey");
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length != 16) {
            throw new GeneralSecurityException("EngineUpdateKey must be 16 bytes");
        }
        Cipher decryptor = Cipher.getInstance("AES/ECB/PKCS5Padding");
        decryptor.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return decryptor;
    }
}
