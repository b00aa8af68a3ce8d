package com.tormerio.device.clean.junk;

import static com.bridazo.test.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tormerio.app.framework.AppPermissions;
import com.tormerio.app.framework.SessionManager;
import com.tormerio.commons.libconfig.AdPoolManager;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonFileCacheManager;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.database.PathInfoDatabase;
import com.tormerio.device.clean.junk.database.DatabaseUpgrader;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.LibCleanServer;

/**
 * Junk scan, clean and rule upgrade through the managers the app's screens call, which reach the
 * junk service the way the manifest declares it (JunkService's own binder). Files are written to
 * the emulated external storage and indexed in a media store the test provides, as the system's
 * media scanner would; installed apps and their cache sizes come from the package and storage
 * stats shadows (all set up by JunkTestDevice). The rule upgrade talks to the stand-in server on
 * the settings' address.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    /**
     * What a scan or clean reported, whichever manager's listener it came through.
     */
    static final class Result<T> {
        final List<T> items = new ArrayList<>();
        List<T> list;
        long size = -1;
        int errorCode = -1;
        boolean ended;

        void finished(List<T> list, long size) {
            this.list = list;
            this.size = size;
            ended = true;
        }

        void failed(int errorCode) {
            this.errorCode = errorCode;
            ended = true;
        }
    }

    private static final String LIBRARY_CONFIG_PATH = "libclean/configs/libclean.cfg";

    private final Application app = RuntimeEnvironment.getApplication();
    private JunkTestDevice device;
    private File storage;
    private LibCleanServer server;

    @Before
    public void setUp() {
        device = new JunkTestDevice();
        storage = device.storage;
    }

    @After
    public void tearDown() throws Exception {
        device.close();
        if (server != null) {
            server.close();
        }
    }

    private Result<HSAppSysCache> scanSystemCaches() throws Exception {
        final Result<HSAppSysCache> result = new Result<>();
        SysCacheCleaner.InstanceHolder.getInstance().startAppClean(true, new SysCacheCleaner.ItemCallback() {
            @Override
            public void onItem(HSAppSysCache cache) {
                result.items.add(cache);
            }

            @Override
            public void onSuccess(List<HSAppSysCache> list, long size) {
                result.finished(list, size);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                result.failed(errorCode);
            }
        });
        waitFor(() -> result.ended);
        return result;
    }

    private Result<HSAppJunkCache> scanAppJunk() throws Exception {
        final Result<HSAppJunkCache> result = new Result<>();
        AppJunkCleaner.InstanceHolder.getInstance().startTask(true, new AppJunkCleaner.ItemCleanListener() {
            @Override
            public void onItemCleaned(HSAppJunkCache cache) {
                result.items.add(cache);
            }

            @Override
            public void onCleanFinished(List<HSAppJunkCache> list, long size) {
                result.finished(list, size);
            }

            @Override
            public void onCleanError(int errorCode, String errorInfo) {
                result.failed(errorCode);
            }
        });
        waitFor(() -> result.ended);
        return result;
    }

    private Result<HSCommonFileCache> scanApks() throws Exception {
        final Result<HSCommonFileCache> result = new Result<>();
        CommonFileCacheManager.InstanceHolder.getInstance().startScan(true, Collections.singletonList("apk"),
                new CommonFileCacheManager.ScanListener() {
                            @Override
                            public void onFileFound(HSCommonFileCache file) {
                                result.items.add(file);
                            }

                            @Override
                            public void onFinished(long totalSize) {
                                result.finished(result.items, totalSize);
                            }

                            @Override
                            public void onComplete() {
                                result.failed(0);
                            }
                        });
                waitFor(() -> result.ended);
                return result;
            }

            private Result<HSPathFileCache> scanPathRules() throws Exception {
                final Result<HSPathFileCache> result = new Result<>();
                PathFileCacheManager.InstanceHolder.getInstance().restartWithListener(new PathFileCacheManager.ScanListener() {
                    @Override
                    public void onFileFound(HSPathFileCache file) {
                        result.items.add(file);
                    }

                    @Override
                    public void onFinished(List<HSPathFileCache> list, long size) {
                        result.finished(list, size);
                    }

                    @Override
                    public void onStatus(int status, String message) {
                        result.failed(status);
                    }
                });
        waitFor(() -> result.ended);
        return result;
    }

    private List<String> paths(List<HSPathFileCache> files) {
        List<String> paths = new ArrayList<>();
        for (HSPathFileCache file : files) {
            paths.add(file.path.substring(storage.getAbsolutePath().length() + 1));
        }
        return paths;
    }

    @Test
    public void scanFindsAppCachesResidualFoldersApksAndRuleMatchedFilesWithTheirSizes() throws Exception {
        device.installApp("com.example.chat", 40000, 3000);
        device.installApp("com.example.notes", 0, 0);
        // WhatsApp is not installed: its folder is left behind.
        device.file("WhatsApp/.Shared/share_1.jpg", 5000);
        File apk = device.apk("Download/optimizer-1.2.apk");
        device.file("Download/broken.apk", 100);
        device.file("tencent/MicroMsg/xlog/log_20240101.xlog", 7000);
        device.file("Music/song.mp3", 9000);

        Result<HSAppSysCache> sys = scanSystemCaches();
        assertEquals(1, sys.list.size());
        HSAppSysCache chat = sys.list.get(0);
        assertEquals("com.example.chat", chat.packageName);
        assertEquals(40000, chat.internalCacheSize);
        assertEquals(3000, chat.externalCacheSize);
        assertEquals(43000, chat.getSize());
        assertEquals(43000, sys.size);

        Result<HSAppJunkCache> junk = scanAppJunk();
        assertEquals(1, junk.list.size());
        HSAppJunkCache residual = junk.list.get(0);
        assertEquals("com.whatsapp", residual.packageName);
        assertEquals("WhatsApp", residual.getLabel());
        assertEquals(new File(storage, "WhatsApp/.Shared").getAbsolutePath(), residual.path);
        assertEquals(5000, residual.getUsageTime());
        assertEquals(5000, junk.size);

        Result<HSCommonFileCache> apks = scanApks();
        assertEquals(2, apks.items.size());
        boolean apkFirst = apks.items.get(0).path.equals(apk.getAbsolutePath());
        HSCommonFileCache found = apks.items.get(apkFirst ? 0 : 1);
        HSCommonFileCache broken = apks.items.get(apkFirst ? 1 : 0);
        assertEquals(apk.length(), found.size);
        assertTrue(found.apkInfo.isJunk);
        assertEquals(app.getPackageName(), found.apkInfo.packageName);
        assertTrue(found.apkInfo.installed);
        // A file that is not a package archive is found but is no APK junk.
        assertEquals(new File(storage, "Download/broken.apk").getAbsolutePath(), broken.path);
        assertFalse(broken.apkInfo.isJunk);
        assertEquals(apk.length() + 100, apks.size);

        Result<HSPathFileCache> rules = scanPathRules();
        assertEquals(Collections.singletonList("tencent/MicroMsg/xlog"), paths(rules.list));
        assertEquals(7000, rules.list.get(0).size);
        assertEquals("Log Files", rules.list.get(0).type);
        assertEquals(7000, rules.size);
    }

    @Test
    public void cleaningTheChosenItemsDeletesExactlyThoseFilesAndReportsTheFreedSize() throws Exception {
        device.installApp("com.example.chat", 1000, 3000);
        device.installApp("com.example.maps", 1000, 4000);
        device.file("WhatsApp/.Shared/share_1.jpg", 5000);
        device.file("Snapchat/.cache/story_7.bin", 3000);
        File oldApk = device.file("Download/game-old.apk", 2000);
        File keptApk = device.file("Download/game-new.apk", 2500);
        device.file("tencent/MicroMsg/xlog/log_1.xlog", 7000);
        device.file("DCIM/.thumbnails/thumb_1.jpg", 2000);

        // System caches: the chat app's external cache only.
        HSAppSysCache chat = null;
        for (HSAppSysCache cache : scanSystemCaches().list) {
            if (cache.packageName.equals("com.example.chat")) {
                chat = cache;
            }
        }
        final Result<HSAppSysCache> sys = new Result<>();
        SysCacheCleaner.InstanceHolder.getInstance().cleanList(Collections.singletonList(chat),
                new SysCacheCleaner.ItemCallback() {
                    @Override
                    public void onItem(HSAppSysCache cache) {
                        sys.items.add(cache);
                    }

                    @Override
                    public void onSuccess(List<HSAppSysCache> list, long size) {
                        sys.finished(list, size);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        sys.failed(errorCode);
                    }
                });
        waitFor(() -> sys.ended);
        assertEquals(3000, sys.size);
        assertFalse(new File(storage, "Android/data/com.example.chat/cache").exists());
        assertTrue(new File(storage, "Android/data/com.example.maps/cache/data.bin").exists());

        // Residual folders: WhatsApp's only.
        HSAppJunkCache whatsApp = null;
        for (HSAppJunkCache cache : scanAppJunk().list) {
            if (cache.packageName.equals("com.whatsapp")) {
                whatsApp = cache;
            }
        }
        final Result<HSAppJunkCache> junk = new Result<>();
        AppJunkCleaner.InstanceHolder.getInstance().cleanCaches(Collections.singletonList(whatsApp),
                new AppJunkCleaner.CleanCallback() {
                    @Override
                    public void onCleanFinished(List<HSAppJunkCache> list, long size) {
                        junk.finished(list, size);
                    }

                    @Override
                    public void onCleanError(int errorCode, String errorInfo) {
                        junk.failed(errorCode);
                    }
                });
        waitFor(() -> junk.ended);
        assertEquals(5000, junk.size);
        assertEquals(1, junk.list.size());
        assertFalse(new File(storage, "WhatsApp/.Shared").exists());
        assertTrue(new File(storage, "Snapchat/.cache/story_7.bin").exists());

        // APK files: the old one only.
        HSCommonFileCache old = null;
        for (HSCommonFileCache file : scanApks().items) {
            if (file.path.equals(oldApk.getAbsolutePath())) {
                old = file;
            }
        }
        final List<String> apkEvents = new ArrayList<>();
        CommonFileCacheManager.InstanceHolder.getInstance().clean(Collections.singletonList(old),
                new CommonFileCacheManager.CleanListener() {
                    @Override
                    public void onStarted() {
                        apkEvents.add("started");
                    }

                    @Override
                    public void onProgressUpdated(int processedCount, int totalCount) {
                        apkEvents.add(processedCount + "/" + totalCount);
                    }

                    @Override
                    public void onSucceeded() {
                        apkEvents.add("succeeded");
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        apkEvents.add("failed " + code);
                    }
                });
        waitFor(() -> apkEvents.contains("succeeded") || apkEvents.toString().contains("failed"));
        assertEquals(Arrays.asList("started", "1/1", "succeeded"), apkEvents);
        assertFalse(oldApk.exists());
        assertTrue(keptApk.exists());

        // Path rules: the log folder only.
        HSPathFileCache logs = null;
        for (HSPathFileCache file : scanPathRules().list) {
            if (file.path.endsWith("xlog")) {
                logs = file;
            }
        }
        final Result<HSPathFileCache> rules = new Result<>();
        PathFileCacheManager.InstanceHolder.getInstance().clean(Collections.singletonList(logs),
                new PathFileCacheManager.CleanCallback() {
                    @Override
                    public void onStatus(int status, String paramsDesc) {
                        rules.failed(status);
                    }

                    @Override
                    public void onFinished(List<HSPathFileCache> cleanList, long cleanSize) {
                        rules.finished(cleanList, cleanSize);
                    }
                });
        waitFor(() -> rules.ended);
        assertEquals(7000, rules.size);
        assertFalse(new File(storage, "tencent/MicroMsg/xlog").exists());
        assertTrue(new File(storage, "DCIM/.thumbnails/thumb_1.jpg").exists());
        // The deleted folder left the media store too, so a new scan finds only what is left.
        assertEquals(Collections.singletonList("DCIM/.thumbnails"), paths(scanPathRules().list));
    }

    @Test
    public void ruleUpgradeReplacesTheRulesFromTheServerAndKeepsThemWhenTheDownloadFailsOrIsNotNewer() throws Exception {
        File served = Files.createTempDirectory("libclean").toFile();
        writeLibraryConfig(served, 10002);
        server = new LibCleanServer(8082, served);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        device.file("tencent/MicroMsg/xlog/log_1.xlog", 7000);
        device.file("DCIM/.thumbnails/thumb_1.jpg", 2000);
        device.file(".vungle/creative_1.mp4", 6000);
        assertEquals(Arrays.asList("tencent/MicroMsg/xlog", "DCIM/.thumbnails"), paths(scanPathRules().list));

        // A session start loads the library config from the settings' address and caches it.
        Intent sessionStart = new Intent(SessionManager.ACTION_SESSION_START).setPackage(app.getPackageName());
        app.sendBroadcast(sessionStart, AppPermissions.getSessionPermission(app));
        waitFor(() -> AdPoolManager.getInstance().pool.yaml.get("LibClean") instanceof java.util.Map
                && !((java.util.Map) AdPoolManager.getInstance().pool.yaml.get("LibClean")).isEmpty());
        File cached = new File(app.getFilesDir(), ".Library_LibClean_RemoteConifg.cfg");
        assertEquals(new String(Files.readAllBytes(new File(served, LIBRARY_CONFIG_PATH).toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

        // The database the config names is not on the server: the shipped rules stay.
        refreshOnNetworkChange();
        assertEquals(Arrays.asList("tencent/MicroMsg/xlog", "DCIM/.thumbnails"), paths(scanPathRules().list));

        // A database that is not newer than the device's is refused.
        writeRuleDatabase(served, 10001);
        refreshOnNetworkChange();
        assertEquals(Arrays.asList("tencent/MicroMsg/xlog", "DCIM/.thumbnails"), paths(scanPathRules().list));

        writeRuleDatabase(served, 10002);
        refreshOnNetworkChange();
        List<HSPathFileCache> found = scanPathRules().list;
        assertEquals(Arrays.asList(".vungle", "DCIM/.thumbnails"), paths(found));
        assertEquals("Ad Cache", found.get(0).type);
        assertEquals(10002, PathInfoDatabase.PathInfoDatabaseHolder.getInstance().getDatabase().getVersion());
    }

    /**
     * The app refreshes its rules when the network changes (on Wi-Fi); waits for the upgrade.
     */
    private void refreshOnNetworkChange() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        final DatabaseUpgrader upgrader = PathInfoDatabase.PathInfoDatabaseHolder.getInstance();
        waitFor(() -> !upgrader.upgrading.get());
    }

    private static void writeLibraryConfig(File served, int dbVersion) throws Exception {
        File config = new File(served, LIBRARY_CONFIG_PATH);
        config.getParentFile().mkdirs();
        String yaml = "Data:\n"
                + "  ADCache:\n"
                + "    Version1:\n"
                + "      dbVersion: " + dbVersion + "\n"
                + "      dbUrl: \"http://127.0.0.1:8082/libclean/db/ADCache.zip\"\n"
                + "  AppJunk:\n"
                + "    Version1:\n"
                + "      dbVersion: 10001\n"
                + "      dbUrl: \"http://127.0.0.1:8082/libclean/db/AppJunk.zip\"\n";
        Files.write(config.toPath(), yaml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves a zipped path-rule database of that version listing the ad folder of an ad network
     * and the thumbnails folder (and no longer the log folder).
     */
    private void writeRuleDatabase(File served, int version) throws Exception {
        File built = new File(app.getCacheDir(), "ADCache-" + version + ".db");
        SQLiteDatabase.deleteDatabase(built);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(built, null);
        db.execSQL("CREATE TABLE PATH_TYPE_INFO (PATH_TYPE_INFO_ID INTEGER PRIMARY KEY, PATH_TYPE TEXT)");
        db.execSQL("CREATE TABLE PATH_INFO (PATH_INFO_ID INTEGER PRIMARY KEY, PATH_CODE TEXT, PATH_TYPE_INFO_ID INTEGER)");
        db.execSQL("INSERT INTO PATH_TYPE_INFO VALUES (1, 'Ad Cache'), (2, 'Thumbnails')");
        db.execSQL("INSERT INTO PATH_INFO (PATH_CODE, PATH_TYPE_INFO_ID) VALUES (?, 1), (?, 2)",
                new Object[]{FileUtils.md5(".vungle"), FileUtils.md5("DCIM/.thumbnails")});
        db.setVersion(version);
        db.close();
        File zip = new File(served, "libclean/db/ADCache.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("ADCache.db"));
            out.write(Files.readAllBytes(built.toPath()));
            out.closeEntry();
        }
    }

    @Test
    public void anEmptyCleanListIsRefusedWithErrorThree() throws Exception {
        final List<String> errors = new ArrayList<>();
        SysCacheCleaner.InstanceHolder.getInstance().cleanList(new ArrayList<HSAppSysCache>(),
                new SysCacheCleaner.ItemCallback() {
                    @Override
                    public void onItem(HSAppSysCache cache) {
                    }

                    @Override
                    public void onSuccess(List<HSAppSysCache> list, long size) {
                        errors.add("system done");
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        errors.add("system " + errorCode);
                    }
                });
        AppJunkCleaner.InstanceHolder.getInstance().cleanCaches(new ArrayList<HSAppJunkCache>(),
                new AppJunkCleaner.CleanCallback() {
                    @Override
                    public void onCleanFinished(List<HSAppJunkCache> list, long size) {
                        errors.add("app junk done");
                    }

                    @Override
                    public void onCleanError(int errorCode, String errorInfo) {
                        errors.add("app junk " + errorCode);
                    }
                });
        CommonFileCacheManager.InstanceHolder.getInstance().clean(new ArrayList<HSCommonFileCache>(),
                new CommonFileCacheManager.CleanListener() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onProgressUpdated(int processedCount, int totalCount) {
                    }

                    @Override
                    public void onSucceeded() {
                        errors.add("apk done");
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        errors.add("apk " + code);
                    }
                });
        PathFileCacheManager.InstanceHolder.getInstance().clean(new ArrayList<HSPathFileCache>(),
                new PathFileCacheManager.CleanCallback() {
                    @Override
                    public void onStatus(int status, String paramsDesc) {
                        errors.add("path " + status);
                    }

                    @Override
                    public void onFinished(List<HSPathFileCache> cleanList, long cleanSize) {
                        errors.add("path done");
                    }
                });
        waitFor(() -> errors.size() == 4);
        assertEquals(Arrays.asList("system 3", "app junk 3", "apk 3", "path 3"), errors);
    }
}
