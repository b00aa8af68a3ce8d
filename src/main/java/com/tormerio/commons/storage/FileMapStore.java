package com.tormerio.commons.storage;

import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/** Reads a map kept in a file in the settings' format (YAML), such as a cached library config. */
public final class FileMapStore {

    /** The file's map, or null when the file is missing or holds no map. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> read(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            Object loaded = new Yaml().load(in);
            return loaded instanceof Map ? (Map<String, Object>) loaded : null;
        } catch (Exception e) {
            return null;
        }
    }
}
