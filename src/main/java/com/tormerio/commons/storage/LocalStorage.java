package com.tormerio.commons.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A named key-value store. The plain forms are the process's own SharedPreferences; the
 * InterProcess forms read and write a file that every process of the app opens afresh under a
 * file lock, so a value put in one process is read in another.
 */
public final class LocalStorage {

    private static final String DEFAULT_NAME = "libCommons";
    private static final Map<String, LocalStorage> instances = new HashMap<>();

    private final Context context;
    private final SharedPreferences preferences;
    private final File sharedFile;

    private LocalStorage(Context context, String name) {
        this.context = context;
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        File dir = new File(context.getFilesDir(), "local_storage");
        dir.mkdirs();
        sharedFile = new File(dir, name + ".properties");
    }

    public static LocalStorage getInstance(Context context) {
        return getInstance(context, DEFAULT_NAME);
    }

    public static LocalStorage getInstance(Context context, String name) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (instances) {
            LocalStorage storage = instances.get(name);
            // One store per name for the application; a new application gets new stores.
            if (storage == null || storage.context != appContext) {
                storage = new LocalStorage(appContext, name);
                instances.put(name, storage);
            }
            return storage;
        }
    }

    public static LocalStorage get(Context context, String name) {
        return getInstance(context, name);
    }

    public static LocalStorage getStorage(Context context, String name) {
        return getInstance(context, name);
    }

    public static LocalStorage getPreferences(Context context, String name) {
        return getInstance(context, name);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanInterProcess(String key, boolean defaultValue) {
        String value = readShared(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public int getIntInterProcess(String key, int defaultValue) {
        String value = readShared(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public long getLongInterProcess(String key, long defaultValue) {
        String value = readShared(key);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public void putBooleanInterProcess(String key, boolean value) {
        writeShared(key, String.valueOf(value));
    }

    public void putIntInterProcess(String key, int value) {
        writeShared(key, String.valueOf(value));
    }

    public void putLongInterProcess(String key, long value) {
        writeShared(key, String.valueOf(value));
    }

    private String readShared(String key) {
        synchronized (sharedFile) {
            try (RandomAccessFile file = new RandomAccessFile(sharedFile, "rw");
                 FileLock ignored = file.getChannel().lock()) {
                return load(file).getProperty(key);
            } catch (IOException e) {
                return null;
            }
        }
    }

    private void writeShared(String key, String value) {
        synchronized (sharedFile) {
            try (RandomAccessFile file = new RandomAccessFile(sharedFile, "rw");
                 FileLock ignored = file.getChannel().lock()) {
                Properties properties = load(file);
                properties.setProperty(key, value);
                StringWriter text = new StringWriter();
                properties.store(text, null);
                file.setLength(0);
                file.write(text.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static Properties load(RandomAccessFile file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        file.readFully(bytes);
        Properties properties = new Properties();
        properties.load(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
        return properties;
    }
}
