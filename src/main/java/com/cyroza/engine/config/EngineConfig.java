/*
 * Reads avl.conf, a UTF-8 JSON file, into global update settings and a map from integer ability id
 * to AbilityConfig. getInstance returns the shared instance bound to avl/avl.conf, while
 * ConfUpdater builds throwaway instances on other paths to validate candidate files. The public
 * entry points reload and loadIfEmpty are synchronized and both call load. load builds a new
 * ability map and swaps it in only after every ability has parsed.
 */
package com.cyroza.engine.config;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cyroza.engine.common.IoUtils;
import com.cyroza.engine.common.crypto.StreamReader;
import com.cyroza.engine.common.util.StreamUtils;
import com.cyroza.engine.content.EngineContext;
import com.cyroza.engine.security.AVLScanOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 读取/获取配置文件中的各项配置参数 */
public final class EngineConfig {

    private static volatile EngineConfig instance;

    /**
     * avl SDK版本号
     */
    String version;
    /**
     * 更新引擎配置信息的地址
     */
    String updateUrl;
    /**
     * 更新引擎配置信息的渠道号
     */
    String updateChannel;
    /**
     * 检测更新间隔
     */
    public int updateInterval;

    /**
     * 存储所有能力配置信息
     */
    private SparseArray abilities;
    /**
     * 配置路径
     */
    private final String confPath;

    /**
     * Nothing is read here; the file is parsed only by reload or loadIfEmpty.
     */
    public EngineConfig(String confPath) {
        this.confPath = confPath;
    }

    public synchronized static EngineConfig getInstance() {
        if (instance != null) {
            return instance;
        }
        final File avlDir = EngineContext.getInstance().getDir("avl", 0);
        File configFile = new File(avlDir, "avl.conf");
        String filePath = configFile.getAbsolutePath();
        instance = new EngineConfig(filePath);
        return instance;
    }

    public static boolean isConfigPresent() {
        final File avlDir = EngineContext.getInstance().getDir("avl", 0);
        return new File(avlDir, "avl.conf").exists();
    }

    /**
     * Requires the string keys "version", "update.url" and "update.channel", plus an "ability"
     * object whose keys are numeric ids and whose values name other top-level objects. If any of
     * these is missing, a JSONException is thrown. Example: "ability": {"2": "scan"} reads the
     * top-level object "scan" and stores it under id 2 with dirName "scan".
     */
    private void load() throws JSONException {
        JSONObject json = readJson();

        // If the file cannot be read or parsed, readJson returns null, and all previous values
        // stay as they were with no exception.
        if (json != null) {

            version = json.getString("version");
            updateUrl = json.getString("update.url");
            updateChannel = json.getString("update.channel");
            // Defaults to 30 when the key is absent or not numeric.
            updateInterval = json.optInt("update.interval", 30);

            JSONObject ability = json.getJSONObject("ability");
            SparseArray newAbilities = new SparseArray();

            Iterator<String> iterator = ability.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                final int abilityId;
                try {
                    abilityId = Integer.parseInt(key);
                } catch (NumberFormatException e) {
                    // Keys that are not integers are skipped rather than failing the load.
                    continue;
                }
                String name = ability.getString(key);
                JSONObject abilityJson = json.getJSONObject(name);
                AbilityConfig abilityConfig = new AbilityConfig(name);
                // A UrlChannel is built only when its URL is non-empty; the channel may still be
                // null.
                String logUpload = abilityJson.optString("log.upload.url", null);
                String logChannel = abilityJson.optString("log.channel", null);
                if (TextUtils.isEmpty(logUpload)) {
                    abilityConfig.logUpload = null;
                } else {
                    abilityConfig.logUpload = new UrlChannel(logUpload, logChannel);
                }
                String avUpdate = abilityJson.optString("av.update.url", null);
                String avUpdateChannel = abilityJson.optString("av.channel", null);
                if (TextUtils.isEmpty(avUpdate)) {
                    abilityConfig.avUpdate = null;
                } else {
                    abilityConfig.avUpdate = new UrlChannel(avUpdate, avUpdateChannel);
                }
                abilityConfig.avLicense = abilityJson.optString("av.license", "license.conf");
                // Option values may be decimal or "0x" hex. Missing or bad values default to 0 for
                // mode and output and to 4143 for category.
                int scanOpt = AbilityConfig.parseIntOrDefault(abilityJson.optString("av.scan.opt", null), 0);
                int scanCategory = AbilityConfig.parseIntOrDefault(abilityJson.optString("av.scan.category", null), 4143);
                int scanOutput = AbilityConfig.parseIntOrDefault(abilityJson.optString("av.scan.output", null), 0);
                AVLScanOption scanOption = new AVLScanOption();
                scanOption.scanMode = scanOpt;
                scanOption.scanCategory = scanCategory;
                scanOption.scanOutput = scanOutput;
                abilityConfig.scanOption = scanOption;
                abilityConfig.batchMinTime = abilityJson.optLong("av.batchScan.minTime", 0);
                // With no default given, org.json returns an empty string when the key is absent.
                abilityConfig.description = abilityJson.optString("av.description.url");
                String urlDetectUpdateUrl = abilityJson.optString("urlDetect.update.url", null);
                String urlDetectChannel = abilityJson.optString("urlDetect.channel", null);
                if (TextUtils.isEmpty(urlDetectUpdateUrl)) {
                    abilityConfig.urlDetect = null;
                } else {
                    abilityConfig.urlDetect = new UrlChannel(urlDetectUpdateUrl, urlDetectChannel);
                }
                String pkgFilterUpdateUrl = abilityJson.optString("pkgFilter.update.url", null);
                String pkgFilterChannel = abilityJson.optString("pkgFilter.channel", null);
                if (TextUtils.isEmpty(pkgFilterUpdateUrl)) {
                    abilityConfig.pkgFilter = null;
                } else {
                    abilityConfig.pkgFilter = new UrlChannel(pkgFilterUpdateUrl, pkgFilterChannel);
                }
                newAbilities.put(abilityId, abilityConfig);
            }
            // The map is swapped in only here, so a JSONException partway through leaves the old
            // abilities in place, although the global fields above were already overwritten.
            abilities = newAbilities;
        }
    }

    /**
     * Returns null on any IO or JSON error; the stream is closed in every case.
     */
    private JSONObject readJson() {
        JSONObject json = null;
        InputStream in = null;
        try {
            String configFilePath = confPath;
            File file = new File(configFilePath);
            in = new FileInputStream(file);
            byte[] rawJsonData = StreamReader.getInstance().readBytes(in);
            String TREAMTEXT_ENCODE_TYPE = "utf-8";
            String jsonStr = StreamUtils.bytesToString(rawJsonData, TREAMTEXT_ENCODE_TYPE);
            json = new JSONObject(jsonStr);
        } catch (IOException e) {
            return json;
        } catch (JSONException e) {
            return json;
        } finally {
            IoUtils.closeQuietly(in);
        }
        return json;
    }

    public final AbilityConfig getAbility(int abilityId) {
        // Null before any load, or for an id that is not in the map.
        return abilities == null ? null : (AbilityConfig) abilities.get(abilityId);
    }

    /**
     * Returns a fresh list in ascending id order, since SparseArray keeps its keys sorted, or an
     * immutable empty list before any load.
     */
    public final List getAllAbilities() {
        if (abilities == null) {
            return Collections.emptyList();
        }
        final int size = abilities.size();
        ArrayList al = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            al.add(abilities.valueAt(i));
        }
        return al;
    }

    public final synchronized void reload() throws JSONException {
        load();
    }

    public final synchronized void loadIfEmpty() throws JSONException {
        // Loads again on every call while the map is empty, so a config that defines no abilities
        // is reread each time.
        if (abilities == null || abilities.size() == 0) {
            load();
        }
    }

}
