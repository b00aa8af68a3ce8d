package com.cyroza.engine.listener.update;

import com.cyroza.engine.listener.update.exception.UpdateException;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * The server's index of the package filter library, as "key=value" lines: latest, version (a
 * number), url, md5 and info (the text kept in pkgs.conf, which names the next request).
 */
public final class UpdateIndex {
    private final Properties values = new Properties();

    public void load(Reader reader) throws IOException {
        values.load(reader);
    }

    public boolean isLatest() {
        return Boolean.parseBoolean(values.getProperty("latest", "false"));
    }

    public long getVersion() {
        try {
            return Long.parseLong(values.getProperty("version", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getMd5() throws UpdateException {
        return require("md5");
    }

    public String getDownloadUrl() throws UpdateException {
        return require("url");
    }

    public String getVersionInfo() {
        return values.getProperty("info");
    }

    private String require(String key) throws UpdateException {
        String value = values.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            throw new UpdateException("index without " + key);
        }
        return value.trim();
    }
}
