/*
 * Downloads a zipped configuration bundle, checks it, and installs its avl.conf, per-ability
 * license files and the avlname file. checkUpdate builds the request URL from the shared
 * EngineConfig. downloadConf fetches the zip and compares its MD5 with an AES-encrypted digest
 * sent in a response header. updateFromZip validates the new avl.conf on a separate EngineConfig
 * before replacing the file and reloading the shared instance. Progress is one counter shared
 * across these steps and reported out of 10; a fully successful run advances it exactly 10 times.
 * Because the instance keeps that counter, each ConfUpdater suits a single checkUpdate call.
 */
package com.cyroza.engine.config;

import android.text.TextUtils;
import android.util.Base64;

import com.cyroza.engine.update.ProgressListener;
import com.cyroza.engine.common.crypto.AesCipher;
import com.cyroza.engine.common.util.FileOps;
import com.cyroza.engine.common.util.Md5Utils;
import com.cyroza.engine.common.util.StreamUtils;
import com.cyroza.engine.content.EngineContext;
import com.cyroza.engine.common.IoUtils;
import com.cyroza.engine.net.client.HttpClient;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpHeader;
import com.cyroza.engine.net.response.HttpResponse;
import com.cyroza.engine.net.config.HttpConfig;
import com.cyroza.engine.net.config.HttpSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;

/**
 * 更新配置文件.
 * 
 */
public final class ConfUpdater {

    /**
     * Optional receiver of progress updates; null turns reporting off.
     */
    private final ProgressListener listener;

    private int progress;

    public ConfUpdater() {
        this.listener = null;
    }

    public ConfUpdater(ProgressListener listener) {
        this.listener = listener;
        this.progress = 0;
    }

    /**
     * Returns 1 on success. Returns -2 when the zip cannot be opened, lacks avl.conf, or the new
     * config fails validation or reload. IOExceptions while writing files propagate to the caller.
     * avl.conf is installed and reloaded first because the license loop reads the reloaded ability
     * list and each ability's avLicense entry name.
     */
    private int updateFromZip(File updateFile) throws IOException {

        ZipFile file = null;
        InputStream zipInput = null;

        try {
            file = new ZipFile(updateFile);
        } catch (IOException e) {
            // ingnore
        }
        if (file == null) {
            return -2;
        }
        try {
            // 配置文件拷贝并校验
            final ZipEntry configFileEntry = file.getEntry("avl.conf");
            try {
                zipInput = configFileEntry == null ? null : file.getInputStream(configFileEntry);
            } catch (IOException e) {
                // ingnore
            }
            if (zipInput == null) {
                return -2;
            }
            EngineContext context = EngineContext.getInstance();
            final File dataDir = context.getDir("avl", 0);
            final File tmpConf = new File(dataDir, "avl_update.conf");
            // Extracting to a temporary name first means the live avl.conf is replaced only after
            // the copy validates.
            FileOutputStream tmpOut = new FileOutputStream(tmpConf);
            try {
                StreamUtils.copy(zipInput, tmpOut);
            } finally {
                IoUtils.closeQuietly(zipInput);
                IoUtils.closeQuietly(tmpOut);
            }
            if (!validateConf(tmpConf)) {
                tmpConf.delete();
                return -2;
            }

            // 删除原配置文件并将临时配置文件修改为标准名称
            final File configFile = new File(dataDir, "avl.conf");
            // The old file is removed first so the move target name is free.
            configFile.delete();
            FileOps.move(tmpConf, configFile);
            tmpConf.delete();
            // 重新加载avl.conf 后 更新各种 license.conf avlname
            progress++;
            reportProgress();

            // 重新加载avl.conf
            try {
                EngineConfig cfg = EngineConfig.getInstance();
                // Reloading refreshes the shared instance from the file just installed, so the
                // loop below sees the new abilities.
                cfg.reload();
            } catch (JSONException e) {
                return -2;
            }
            progress++;
            reportProgress();

            // 更新license文件
            EngineConfig cfg = EngineConfig.getInstance();
            List allAbilities = cfg.getAllAbilities();
            for (Iterator itr = allAbilities.iterator(); itr.hasNext();) {
                AbilityConfig ability = (AbilityConfig) itr.next();
                final File licDir = context.getDir(ability.dirName, 0);
                licDir.mkdirs();
                // An ability whose license entry is absent from the zip keeps its current license.
                ZipEntry entry = file.getEntry(ability.avLicense);
                if (entry == null) {
                    continue;
                }
                InputStream zip = file.getInputStream(entry);
                final File licFile = new File(licDir, "license_update.conf");
                FileOutputStream out = new FileOutputStream(licFile);
                StreamUtils.copy(zip, out);
                IoUtils.closeQuietly(zip);
                IoUtils.closeQuietly(out);
                final File confDir = new File(licDir, "avl/conf");
                confDir.mkdirs();
                File confLicFile = new File(confDir, "liscense.conf");
                confLicFile.delete();
                // The license is first written to a staging file in the ability directory, then
                // renamed into avl/conf under the name "liscense.conf", spelled as here.
                licFile.renameTo(confLicFile);
            }
            progress++;
            reportProgress();

            // 更新avl名称文件
            ZipEntry entry = file.getEntry("avlname"); //$NON-NLS-1$
            // The avlname file goes only to the directory of ability id 2. It is skipped if either
            // the zip entry or that ability is missing.
            AbilityConfig ability = cfg.getAbility(2);
            if (entry != null && ability != null) {
                InputStream zip = file.getInputStream(entry);
                final File licDir = context.getDir(ability.dirName, 0);
                File avlnameFile = new File(licDir, "avlname"); //$NON-NLS-1$
                FileOutputStream out = new FileOutputStream(avlnameFile);
                StreamUtils.copy(zip, out);
                IoUtils.closeQuietly(zip);
                IoUtils.closeQuietly(out);
            }
            progress++;
            reportProgress();
            return 1;
        } finally {
            // Closes the zip on every exit, including the early -2 returns.
            IoUtils.closeQuietly(file);
        }
    }

    /**
     * Returns 0 when the server reports the config is current, 1 when the body was saved and its
     * MD5 matched, -2 for a missing or undecryptable digest or a mismatch, and -3 for a non-200
     * status. IOExceptions from the request or the copy propagate. Both timeouts are 10 seconds,
     * and caching is disabled.
     */
    private int downloadConf(String url, File confFile) throws IOException {

        int ret = -3;

        HttpConfig config = new HttpConfig();
        HttpSettings.applyDefaults(config);
        HttpSettings.setConnectTimeout(config, 10 * 1000);
        HttpSettings.setReadTimeout(config, 10 * 1000);
        HttpSettings.disableCache(config);

        HttpRequest request = new HttpRequest(url);
        HttpClient client = new HttpClient(config);
        HttpResponse response = client.execute(request);
        progress++;
        reportProgress();
        if (response.getStatusCode() != 200) {
            return ret = -3;
        }

        HttpHeader latestHeader = response.getHeader("Latest");
        // Any Latest value other than "0", including an absent one, counts as up to date and stops
        // before any body is read.
        if (!TextUtils.equals(latestHeader.getValue(), "0")) {
            return ret = 0;
        }

        HttpHeader md5Header = response.getHeader("MD5");
        if (TextUtils.isEmpty(md5Header.getValue())) {
            return ret = -2;
        }

        HttpHeader headerFileName = response.getHeader("Content-Disposition");
        if (!TextUtils.isEmpty(headerFileName.getValue())) {
            StringBuilder sb = new StringBuilder();
            sb.append("new conf name").append(headerFileName.getValue());
        }

        byte[] decrypedMd5Bytes = null;
        // The MD5 header is Base64 without line wraps. Its decoded bytes are AES-decrypted by the
        // shared cipher into the expected digest text.
        byte[] data = Base64.decode(md5Header.getValue(), Base64.NO_WRAP);
        progress++;
        reportProgress();
        try {
            AesCipher cipher = AesCipher.getInstance();
            cipher.init();
            // If decoding produced null, the expected digest is empty, and the method returns -2
            // only after the body has been written.
            decrypedMd5Bytes = data == null ? new byte[0] : cipher.cipher.doFinal(data);
        } catch (Exception e) {
            return ret = -2;
        }
        String decrypedMd5 = new String(decrypedMd5Bytes);
        progress++;
        reportProgress();
        if (confFile.exists()) {
            confFile.delete();
        }
        InputStream is = response.getEntity().getContent();
        FileOutputStream out = new FileOutputStream(confFile);
        try {
            StreamUtils.copy(is, out);
            out.close();
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(is);
        }
        progress++;
        reportProgress();
        // Compared case-insensitively below, so upper- and lower-case digests both match.
        String md5 = Md5Utils.fileMd5(confFile.getAbsolutePath());
        progress++;
        reportProgress();

        if (TextUtils.isEmpty(decrypedMd5)) {
            return ret = -2;
        }
        // 校验md5,解密后与生成的md5一致
        if (!decrypedMd5.equalsIgnoreCase(md5))
            return ret = -2;
        return ret = 1;

    }

    /**
     * Reports the running count against a fixed total of 10.
     */
    private void reportProgress() {
        if (listener != null) {
            listener.onProgress(progress, 10);
        }
    }

    /**
     * Parses the candidate file into a new EngineConfig so the shared instance is left untouched.
     * A JSONException (for example a missing "version" key) or a RuntimeException while loading
     * marks the file invalid.
     */
    private static boolean validateConf(File tmpConf) {

        final String path = tmpConf.getAbsolutePath();
        final EngineConfig cfg = new EngineConfig(path);
        try {
            cfg.loadIfEmpty();
        } catch (RuntimeException e) {
            return false;
        }
        catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * 获取更新文件并更新配置文件和部分能力的license及名称文件.
     * 
     * @return 返回状态码 -1，配置文件读取错误或更新文件读取异常; 0，配置文件为最新版本，无需更新; 1，更新成功;
     *         -2，配置文件或MD5校验失败; -3，网络连接异常
     * 
     */
    public final int checkUpdate() {
        // Loads the shared config if it is not loaded yet; a parse failure returns -1 before any
        // network access.
        try {
            EngineConfig.getInstance().loadIfEmpty();
        } catch (JSONException e) {
            // 配置文件读取错误
            return -1;
        }
        EngineConfig cfg = EngineConfig.getInstance();

        String configUrlStr = cfg.updateUrl;
        // Builds "<update.url>/api/sdk/update/version/<version>/channel/<channel>", adding a slash
        // only when update.url lacks a trailing one.
        StringBuilder sb = new StringBuilder(configUrlStr);
        if (!configUrlStr.endsWith("/")) {
            sb.append("/");
        }
        sb.append("api/sdk/update/");
        String version = cfg.version;
        sb.append("version/").append(version);
        String channel = cfg.updateChannel;
        sb.append("/channel/").append(channel);
        String url = sb.toString();
        progress++;
        reportProgress();
        EngineContext context = EngineContext.getInstance();
        final File dataDir = context.getDir("avl", 0);
        final File downloadDir = new File(dataDir, "download");
        downloadDir.mkdirs();
        final File tmpConf = new File(downloadDir, "avl_conf_update.zip");
        final int downloadRet;
        try {
            downloadRet = downloadConf(url, tmpConf);
        } catch (IOException e) {
            return -3;
        }
        if (downloadRet == 0) {
            // Jumps progress to the full 10 so listeners see completion even though the download
            // and install steps were skipped.
            progress = 10;
            reportProgress();
            return 0;
        }
        // A -3 or -2 from the download is returned as is; only 1 continues to installation.
        if (downloadRet == -3) {
            return downloadRet;
        }
        if (downloadRet < 0) {
            return downloadRet;
        }

        try {
            // The downloaded zip is deleted whatever updateFromZip returns. File.delete removes
            // the download directory only when it is empty.
            return updateFromZip(tmpConf);
        } catch (IOException e) {
            return -1;
        } finally {
            tmpConf.delete();
            downloadDir.delete();
        }
    }
}
