/*
 * Checks for and installs new versions of a native library and of a config bundle, each described
 * by an UpdateManifest fetched over HTTP. updateLibrary and updateConfig follow the same path:
 * fetch and parse the manifest, return 0 when it reports the latest version, and otherwise reuse
 * or download a zip into the cache dir, verify its MD5 and extract it into the config's data dir.
 * They return 1 only after a successful install and -1 otherwise. Both advance one progress
 * counter capped at 40, write timings, URLs and versions into the shared UpdateReport, and send
 * failures through reportError.
 */
package com.cyroza.engine.update;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.codec.ContentTypes;
import com.cyroza.engine.common.util.FileOps;
import com.cyroza.engine.common.IoUtils;
import com.cyroza.engine.common.util.Md5Utils;
import com.cyroza.engine.listener.update.UpdateManifest;
import com.cyroza.engine.listener.update.error.ManifestException;
import com.cyroza.engine.logging.record.ErrorCodes;
import com.cyroza.engine.logging.record.ExceptionRecord;
import com.cyroza.engine.logging.record.UpdateReport;
import com.cyroza.engine.net.Downloader;
import com.cyroza.engine.net.DownloaderBuilder;
import com.cyroza.engine.net.client.HttpClient;
import com.cyroza.engine.net.client.RequestExecutor;
import com.cyroza.engine.net.config.HttpConfig;
import com.cyroza.engine.net.config.HttpSettings;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpEntity;
import com.cyroza.engine.net.response.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ModuleUpdater {
    public final AbilityInfo abilityInfo;
    /**
     * Built on the first getDownloader call and reused for every later download by this updater.
     */
    private Downloader downloader;
    public ProgressListener listener;
    public final UpdateReport report;
    public final Context context;
    /**
     * Steps taken so far on a scale of 40 that both updates share; only advanceProgress changes
     * it.
     */
    protected int progress = 0;

    public ModuleUpdater(Context context, AbilityInfo abilityInfo) {
        this.context = context;
        this.abilityInfo = abilityInfo;
        this.report = new UpdateReport();
    }

    /**
     * Unwraps the body with GZIPInputStream when the Content-Encoding value is gzip, and decodes
     * it with the charset named in the Content-Type. The stream is closed and the entity consumed
     * even if loading fails, and that failure reaches the caller's IOException handler.
     */
    private static UpdateManifest parseConfig(HttpResponse httpResponse) throws IOException {
        HttpEntity entity = httpResponse.getEntity();
        InputStream stream = entity.getContent();
        if ("gzip".equals(entity.getContentEncoding().getValue())) {
            stream = new GZIPInputStream(stream);
        }
        UpdateManifest manifest = new UpdateManifest();
        try {
            String charset = ContentTypes.getCharset(entity.getContentType().getValue());
            manifest.load(new InputStreamReader(stream, charset));
        } finally {
            if (stream != null) {
                stream.close();
            }
            entity.consumeContent();
        }
        return manifest;
    }

    /**
     * MalformedURLException is tested first because it is a subclass of IOException; it maps to
     * 0202 and everything else to 0201. The type is 2 when the 2 bit of report.flags is set, which
     * updateConfig adds at its start, and 1 otherwise.
     */
    private void reportError(Exception exc) {
        String errorCode = "0201";
        if (exc instanceof MalformedURLException) {
            errorCode = "0202";
        } else if (exc instanceof IOException) {
            errorCode = "0201";
        }
        String errorType;
        if ((2 & this.report.flags) > 0) {
            errorType = "2";
        } else {
            errorType = "1";
        }
        this.report.errorCode = ErrorCodes.format(errorType, errorCode);
        String message = this.report.buildMessage();
        ExceptionRecord record = new ExceptionRecord();
        record.time = System.currentTimeMillis();
        record.setException(exc);
        record.message = message;
        this.abilityInfo.getEngine();
    }

    /**
     * Copies the zip entry libavlm.so, whatever the ability id, into the data dir under
     * getMonitorLibraryName, replacing any older file. The output file exists empty before the
     * entry lookup, so when the entry is missing or an IOException occurs, extracted stays false
     * and the finally block deletes that file.
     */
    private boolean extractLibrary(File file) {
        boolean extracted = false;
        ZipFile zipFile = null;
        File libraryFile = null;
        FileOutputStream fileOutputStream = null;
        try {
            zipFile = new ZipFile(file);
            String monitorLibraryName = this.abilityInfo.getMonitorLibraryName();
            libraryFile = new File(this.abilityInfo.config.getDataDir(), monitorLibraryName);
            if (libraryFile.exists()) {
                libraryFile.delete();
            }
            fileOutputStream = new FileOutputStream(libraryFile);
            ZipEntry entry = zipFile.getEntry("libavlm.so");
            if (entry != null) {
                InputStream inputStream = zipFile.getInputStream(entry);
                if (inputStream != null) {
                    IoUtils.copy(inputStream, fileOutputStream);
                    IoUtils.closeQuietly(fileOutputStream);
                    IoUtils.closeQuietly(inputStream);
                    extracted = true;
                }
            }
        } catch (IOException e) {
            reportError(e);
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
            IoUtils.closeQuietly(zipFile);
            if (!extracted && libraryFile != null) {
                libraryFile.delete();
            }
        }
        return extracted;
    }

    /**
     * Rebuilds the avl/android tree in the data dir, wiping it first. Only entries under android/
     * that end in .avl are written, with the prefix removed, so a zip with no such entries still
     * returns true. An IOException stops the loop and returns false, and files written before it
     * stay in place.
     */
    private boolean extractAndroidAssets(File file) {
        boolean extracted = false;
        File assetsDir = new File(this.abilityInfo.config.getDataDir(), "avl/android");
        IoUtils.deleteRecursively(assetsDir);
        assetsDir.mkdirs();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith("android/") && name.endsWith(".avl")) {
                    // path below the "android/" prefix
                    String relativePath = name.substring(8);
                    // An entry whose canonical target falls outside assetsDir, such as
                    // android/../x.avl, is skipped rather than written.
                    if (!isInsideDir(assetsDir, new File(assetsDir, relativePath))) {
                        continue;
                    }
                    InputStream inputStream = zipFile.getInputStream(entry);
                    // For example, a/b/c.avl creates assetsDir/a/b and writes c.avl there, while a
                    // name without a slash goes straight into assetsDir.
                    int lastIndexOf = relativePath.lastIndexOf("/");
                    File assetFile;
                    if (lastIndexOf == -1) {
                        assetFile = new File(assetsDir, relativePath);
                    } else {
                        File assetDir = new File(assetsDir, relativePath.substring(0, lastIndexOf));
                        assetDir.mkdirs();
                        assetFile = new File(assetDir, relativePath.substring(lastIndexOf + 1));
                    }
                    IoUtils.writeToFile(inputStream, assetFile);
                    IoUtils.closeQuietly(inputStream);
                }
            }
            extracted = true;
        } catch (IOException e) {
            reportError(e);
            extracted = false;
        } finally {
            IoUtils.closeQuietly(zipFile);
        }
        return extracted;
    }

    /**
     * The trailing separator makes a sibling such as /d/android2 fail against the base /d/android,
     * and canonical paths resolve .. segments and symbolic links before the comparison.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Spends one progress step on extraction and one more on success, so a successful install
     * counts 2. When the data dir has no library file under this ability's name, the app's bundled
     * avl/libavla.so is copied there, and that copy does not affect the return value.
     */
    private boolean installLibrary(File file) {
        boolean extractLibrary = extractLibrary(file);
        advanceProgress(1);
        if (extractLibrary) {
            File dataDir = this.abilityInfo.config.getDataDir();
            File libraryFile = new File(dataDir, this.abilityInfo.getLibraryName());
            if (!libraryFile.exists()) {
                File bundledLibrary = new File(this.context.getDir("avl", 0), "libavla.so");
                FileOps.copy(bundledLibrary, libraryFile);
            }
            advanceProgress(1);
        }
        return extractLibrary;
    }

    /**
     * Uses the same two steps as installLibrary. After a successful extraction, a non-empty
     * version is written as bytes in the platform default charset to avl/conf/avllib.conf, and
     * write failures do not change the result.
     */
    private boolean installConfig(File file, String version) {
        boolean extractAndroidAssets = extractAndroidAssets(file);
        advanceProgress(1);
        if (extractAndroidAssets) {
            if (!TextUtils.isEmpty(version)) {
                File confDir = new File(this.abilityInfo.config.getDataDir(), "avl/conf");
                confDir.mkdirs();
                File confFile = new File(confDir, "avllib.conf");
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(confFile);
                    fileOutputStream.write(version.getBytes());
                    fileOutputStream.flush();
                } catch (IOException e) {
                    // write failures are ignored
                } finally {
                    IoUtils.closeQuietly(fileOutputStream);
                }
            }
            advanceProgress(1);
        }
        return extractAndroidAssets;
    }

    /**
     * Each call builds a new client from the defaults with 10000 ms connect and read timeouts, set
     * before applyOptions runs.
     */
    private static RequestExecutor buildHttpClient() {
        HttpConfig httpConfig = new HttpConfig();
        HttpSettings.applyDefaults(httpConfig);
        HttpSettings.setConnectTimeout(httpConfig, 10000);
        HttpSettings.setReadTimeout(httpConfig, 10000);
        HttpSettings.applyOptions(httpConfig);
        return new HttpClient(httpConfig);
    }

    /**
     * A failed request, a status other than 200, or any later failure gives -1. A non-200 answer
     * leaves manifest null without calling reportError.
     */
    public final int updateLibrary() {
        boolean installLibrary = false;
        int i = -1;
        UpdateManifest manifest = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();
            RequestExecutor httpClient = buildHttpClient();
            // getEnginePath(null) gives the check URL, which report.url holds until a download URL
            // replaces it.
            String enginePath = this.abilityInfo.config.getEnginePath(null);
            this.report.flags++;
            this.report.libraryError = null;
            this.report.url = enginePath;
            HttpResponse response = httpClient.execute(new HttpRequest(enginePath));
            advanceProgress(1);
            if (response.getStatusCode() == 200) {
                manifest = parseConfig(response);
                advanceProgress(1);
            }
            // The check time is recorded only when the request and the parse finish without an
            // IOException.
            this.report.libraryCheckTime = System.currentTimeMillis() - currentTimeMillis;
        } catch (IOException e) {
            e.printStackTrace();
            reportError(e);
        }
        if (manifest != null) {
            try {
                // keeps both handlers below valid for the compiler
                if (false) {
                    throw (ManifestException) null;
                }
                if (false) {
                    throw (IOException) null;
                }
                if (manifest.isLatest()) {
                    i = 0;
                } else {
                    // The checksum is read before validate, and a ManifestException from validate
                    // reaches its handler, so the method returns -1.
                    String checksum = manifest.getChecksum();
                    manifest.validate();
                    String downloadUrl = manifest.getDownloadUrl();
                    String version = manifest.getVersion();
                    long currentTimeMillis2 = System.currentTimeMillis();
                    this.report.flags += 4;
                    this.report.url = downloadUrl;
                    this.report.libraryError = null;
                    this.report.libraryVersion = version;
                    // The cache name is the download URL's hashCode in decimal, which may be
                    // negative, so the same URL maps to the same file on later runs.
                    File file = new File(this.abilityInfo.config.getCacheDir(), String.valueOf(downloadUrl.hashCode()));
                    // Fetching the zip costs 16 steps on every path. A valid cached file spends 1
                    // on the check plus 15 at once. An invalid one spends 1, is deleted and leaves
                    // 14 for the listener. With no cached file the listener gets 15. Adding the
                    // request, parse, post-download check and install steps, a successful run
                    // totals 20.
                    int i2 = 16;
                    boolean cached = false;
                    if (file.exists()) {
                        boolean valid = verifyChecksum(checksum, file.getAbsolutePath());
                        advanceProgress(1);
                        if (valid) {
                            advanceProgress(15);
                            installLibrary = installLibrary(file);
                            cached = true;
                        } else {
                            file.delete();
                            i2 = 15;
                        }
                    }
                    // Runs only when no valid cached file was used. If the download fails, nothing
                    // is installed, and a download that fails the MD5 check is deleted so the next
                    // run fetches it again.
                    if (!cached && getDownloader().download(downloadUrl, file, new LibraryProgressListener(this, i2 - 1))) {
                        boolean valid = verifyChecksum(checksum, file.getAbsolutePath());
                        advanceProgress(1);
                        if (valid) {
                            installLibrary = installLibrary(file);
                        } else {
                            file.delete();
                        }
                    }
                    // Covers the cache check, download and install, and is recorded even when
                    // installation failed.
                    this.report.libraryDownloadTime = System.currentTimeMillis() - currentTimeMillis2;
                    if (installLibrary) {
                        i = 1;
                    }
                }
            } catch (ManifestException e) {
                e.printStackTrace();
                reportError(e);
            } catch (IOException e) {
                e.printStackTrace();
                reportError(e);
            }
        }
        return i;
    }

    /**
     * Mirrors updateLibrary for the config bundle: flags gain 2 and 8 instead of 1 and 4, and the
     * config fields of the report are used. The extra step after reading the manifest makes a
     * successful run total 21, so both updates together reach 41, which advanceProgress clamps to
     * 40.
     */
    public final int updateConfig() {
        boolean installConfig = false;
        int i = -1;
        UpdateManifest manifest = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();
            RequestExecutor httpClient = buildHttpClient();
            String siglibPath = this.abilityInfo.config.getSiglibPath(null);
            this.report.flags += 2;
            this.report.configError = null;
            this.report.url = siglibPath;
            HttpResponse response = httpClient.execute(new HttpRequest(siglibPath));
            advanceProgress(1);
            if (response.getStatusCode() == 200) {
                manifest = parseConfig(response);
                advanceProgress(1);
            }
            this.report.configCheckTime = System.currentTimeMillis() - currentTimeMillis;
        } catch (IOException e) {
            e.printStackTrace();
            reportError(e);
        }
        if (manifest != null) {
            try {
                // keeps both handlers below valid for the compiler
                if (false) {
                    throw (ManifestException) null;
                }
                if (false) {
                    throw (IOException) null;
                }
                if (manifest.isLatest()) {
                    i = 0;
                } else {
                    String checksum = manifest.getChecksum();
                    manifest.validate();
                    String downloadUrl = manifest.getDownloadUrl();
                    String version = manifest.getVersion();
                    advanceProgress(1);
                    long currentTimeMillis2 = System.currentTimeMillis();
                    this.report.flags += 8;
                    this.report.url = downloadUrl;
                    this.report.configError = null;
                    this.report.configVersion = version;
                    int i3 = 16;
                    File file = new File(this.abilityInfo.config.getCacheDir(), String.valueOf(downloadUrl.hashCode()));
                    boolean cached = false;
                    if (file.exists()) {
                        boolean valid = verifyChecksum(checksum, file.getAbsolutePath());
                        advanceProgress(1);
                        if (valid) {
                            advanceProgress(15);
                            installConfig = installConfig(file, version);
                            cached = true;
                        } else {
                            file.delete();
                            i3 = 15;
                        }
                    }
                    if (!cached && getDownloader().download(downloadUrl, file, new ConfigProgressListener(this, i3 - 1))) {
                        boolean valid = verifyChecksum(checksum, file.getAbsolutePath());
                        advanceProgress(1);
                        if (valid) {
                            installConfig = installConfig(file, version);
                        } else {
                            file.delete();
                        }
                    }
                    this.report.configDownloadTime = System.currentTimeMillis() - currentTimeMillis2;
                    if (installConfig) {
                        i = 1;
                    }
                }
            } catch (ManifestException e) {
                e.printStackTrace();
                reportError(e);
            } catch (IOException e) {
                e.printStackTrace();
                reportError(e);
            }
        }
        return i;
    }

    /**
     * Once the counter reaches 40, later calls do nothing; for example, at 38 adding 5 reports 40
     * and any further call is ignored.
     */
    protected final void advanceProgress(int i) {
        if (this.progress < 40) {
            this.progress += i;
            if (this.progress >= 40) {
                this.progress = 40;
            }
            if (this.listener != null) {
                this.listener.onProgress(this.progress, 40);
            }
        }
    }

    private Downloader getDownloader() {
        if (this.downloader == null) {
            DownloaderBuilder builder = new DownloaderBuilder();
            // The downloader gets the config's temp dir and a fresh client from buildHttpClient,
            // and prepare runs on the builder before build.
            builder.setDirectory(this.abilityInfo.config.getTempDir()).setClient(buildHttpClient()).prepare();
            this.downloader = builder.build();
        }
        return this.downloader;
    }

    /**
     * Compares the file MD5 from Md5Utils.fileMd5 with the manifest checksum using case-sensitive
     * equals, and treats a null on either side as a mismatch.
     */
    private static boolean verifyChecksum(String checksum, String path) {
        String actual = Md5Utils.fileMd5(path);
        if (actual == null || checksum == null || !checksum.equals(actual)) {
            return false;
        }
        return true;
    }
}
