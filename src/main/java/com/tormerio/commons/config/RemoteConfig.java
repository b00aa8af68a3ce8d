package com.tormerio.commons.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.framework.AppPermissions;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.commons.utils.MapUtils;

import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The app's settings: the YAML file in assets that the application names
 * ({@code AppFramework.getConfigFileName()}), read by paths of keys such as
 * ("Application", "Modules", "Junk", "ExpireTime"). A missing path gives the caller's default.
 */
public final class RemoteConfig {

    public static final String ACTION_CONFIG_LOAD_FINISHED = "hs.commons.config.CONFIG_LOAD_FINISHED";
    public static final String ACTION_CONFIG_CHANGED = "hs.commons.config.CONFIG_CHANGED";

    private static volatile Map<String, ?> config = Collections.emptyMap();
    private static String fileName;

    /** Reads the settings file from assets, then announces it with ACTION_CONFIG_LOAD_FINISHED. */
    public static synchronized void load(Context context, String assetName) {
        fileName = assetName;
        read(context, ACTION_CONFIG_LOAD_FINISHED);
    }

    /** Reads the settings file again, as RemoteConfigProvider does when asked, and announces the change. */
    static synchronized void reload(Context context) {
        if (fileName != null) {
            read(context, ACTION_CONFIG_CHANGED);
        }
    }

    /** Reads the file into the settings and announces it to the app's processes with the action. */
    @SuppressWarnings("unchecked")
    private static void read(final Context context, final String action) {
        try (InputStream in = context.getAssets().open(fileName)) {
            Object loaded = new Yaml().load(in);
            config = loaded instanceof Map ? (Map<String, ?>) loaded : Collections.<String, Object>emptyMap();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent, AppPermissions.getSessionPermission(context));
            }
        });
    }

    public static int getInt(int defaultValue, String... path) {
        return MapUtils.getInt(config, defaultValue, path);
    }

    public static int getInteger(int defaultValue, String... path) {
        return MapUtils.getInt(config, defaultValue, path);
    }

    public static int getInteger(String... path) {
        return MapUtils.getInt(config, 0, path);
    }

    public static float getFloat(String... path) {
        return MapUtils.getFloat(config, 0f, path);
    }

    public static boolean getBoolean(boolean defaultValue, String... path) {
        return MapUtils.getBoolean(config, defaultValue, path);
    }

    public static boolean getBoolean(String... path) {
        return MapUtils.getBoolean(config, false, path);
    }

    public static String getString(String... path) {
        return MapUtils.getString(config, path);
    }

    public static String getString(String defaultValue, String[] path) {
        return MapUtils.getString(config, defaultValue, path);
    }

    @SuppressWarnings("rawtypes")
    public static List getList(String... path) {
        return MapUtils.getList(config, path);
    }

    @SuppressWarnings("rawtypes")
    public static Map getMap(String... path) {
        return MapUtils.getMap(config, path);
    }

    public static String optString(String defaultValue, String... path) {
        return MapUtils.getString(config, defaultValue, path);
    }

    public static boolean optBoolean(boolean defaultValue, String... path) {
        return MapUtils.getBoolean(config, defaultValue, path);
    }

    public static int optInteger(int defaultValue, String... path) {
        return MapUtils.getInt(config, defaultValue, path);
    }

    /**
     * This install's place among all users, 0 to 99: drawn once and kept, so that a setting given
     * to a percentage of users reaches the same users each time.
     */
    public static synchronized int getUserPercentage() {
        LocalStorage storage = LocalStorage.getInstance(AppFramework.getContext());
        int percentage = storage.getIntInterProcess("UserPercentage", -1);
        if (percentage < 0) {
            percentage = new Random().nextInt(100);
            storage.putIntInterProcess("UserPercentage", percentage);
        }
        return percentage;
    }
}
