package com.cyroza.engine.listener.update;

import com.cyroza.engine.listener.update.error.ManifestException;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * The server's description of the newest engine package or signature library, as "key=value"
 * lines: latest (true when the version asked about is the newest), version, url, md5 (of the
 * download, lowercase hex) and size (bytes).
 */
public final class UpdateManifest {
    private final Properties values = new Properties();

    public void load(Reader reader) throws IOException {
        values.load(reader);
    }

    public boolean isLatest() {
        return Boolean.parseBoolean(values.getProperty("latest", "false"));
    }

    public String getVersion() {
        return values.getProperty("version");
    }

    public String getDownloadUrl() {
        return values.getProperty("url");
    }

    public String getChecksum() {
        return values.getProperty("md5");
    }

    public long getSize() {
        try {
            return Long.parseLong(values.getProperty("size", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Throws when version, url or md5 is missing.
     */
    public void validate() throws ManifestException {
        for (String key : new String[] {"version", "url", "md5"}) {
            String value = values.getProperty(key);
            if (value == null || value.trim().isEmpty()) {
                throw new ManifestException("manifest without " + key);
            }
        }
    }
}
