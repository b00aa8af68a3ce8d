/*
 * Keeps a read-only SQLite database for one schema name and replaces it with a newer copy
 * described in remote config. startUpgrade sets the shared upgrading flag and posts a message to
 * this instance's own HandlerThread. There, tryToUpgrade reads dbVersion and dbUrl from the ad
 * pool's YAML, checks the version, and downloads a zip into the cache directory, resuming any
 * partial file. The listener classes then save the ETag and call upgradeFromZip, which unzips the
 * file, checks the version again and swaps the database file. Both the swap and getDatabase hold
 * this object's lock, so opening and replacing the file cannot overlap.
 */
package com.tormerio.device.clean.junk.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.libconfig.AdPool;
import com.tormerio.commons.libconfig.AdPoolManager;
import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.commons.utils.MapUtils;
import com.tormerio.device.clean.junk.JunkCleanManager;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DatabaseUpgrader {
    /**
     * Local database path. Its file name is also used for the stored ETag key and for the name of
     * the download file.
     */
    File databaseFile;
    /**
     * Fixed at 1. It selects the "Version1" config entry and must equal the remote version divided
     * by 10000.
     */
    int schemaVersion;
    public HttpRequest downloader;
    private SQLiteDatabase database;
    /**
     * True from startUpgrade until the current attempt ends. Every exit path sets it back to false
     * so that a later startUpgrade can queue another attempt.
     */
    public final AtomicBoolean upgrading = new AtomicBoolean(false);
    String schemaName;

    public Handler handler;

    static final int MSG_START_UPGRADE = 100;

    public DatabaseUpgrader(final String name) {
        this.schemaName = name;
        this.schemaVersion = 1;

        // packageName/database/schemaName.db
        databaseFile = AppFramework.getContext().getDatabasePath(name + ".db");

        // Each instance starts its own named worker thread, so the download and file swap run off
        // the caller's thread.
        HandlerThread workerThread = new HandlerThread(name);
        workerThread.start();

        handler = new Handler(workerThread.getLooper()) {
            @Override
            public final void handleMessage(final Message msg) {
                switch (msg.what) {
                    case MSG_START_UPGRADE:
                        tryToUpgrade();
                        break;
                }
            }
        };
    }

    private void tryToUpgrade() {
        // Drops a message that arrives after the attempt was already cancelled.
        if (!upgrading.get()) { return; }
        try {
            JunkCleanManager libManager = JunkCleanManager.InstanceHolder.getInstance();
            AdPoolManager remoteConfig = AdPoolManager.getInstance();
            AdPoolManager.Placement libInfo = libManager.libInfo;
            AdPool adPool = remoteConfig.pool;

            Map<String, Object> libraryConfigMap = null;

            // Without a placement name, libraryConfigMap stays null and the schema lookup below
            // works from null.
            if (libInfo != null && !TextUtils.isEmpty(libInfo.getName())) {
                libraryConfigMap = MapUtils.getMap(adPool.yaml, libInfo.getName(), "Data");
            }

            new StringBuilder("schemaName:").append(schemaName).append(" libraryConfigMap:").append(libraryConfigMap);

            // Config path: library name → "Data" → schemaName → "Version1".
            Map<String, Object> schemaConfigMap = MapUtils.getMap(libraryConfigMap, schemaName, "Version" + schemaVersion);

            new StringBuilder("schemaName:").append(schemaName).append(" Version").append(schemaVersion)
                    .append(" ").append(schemaConfigMap);

            // If dbVersion is missing, unboxing null throws. The catch below then clears the
            // upgrading flag.
            int remoteDBVersion = (int) schemaConfigMap.get("dbVersion");
            String remoteDBUrl = (String) schemaConfigMap.get("dbUrl");

            // Stops unless the remote version belongs to this schema and is newer than the local
            // file.
            if (!isValidRemoteVersion(remoteDBVersion)) {
                upgrading.set(false);
                new StringBuilder("schemaName:").append(schemaName).append(" remoteDBVersion not valid");
                return;
            }

            if (TextUtils.isEmpty(remoteDBUrl)) {
                upgrading.set(false);
                new StringBuilder("schemaName:").append(schemaName).append(" remoteDBUrl isEmpty");
                return;
            }

            // 处理远端DB版本高于本地DB版本的逻辑
            new StringBuilder("schemaName:").append(schemaName).append(" schemaVersion:").append(schemaVersion)
                    .append("remoteDBVersion:").append(remoteDBVersion).append(" remoteDBUrl:").append(remoteDBUrl);

            if (upgrading.get()) {

                // getExternalCacheDir returns null when external storage is unavailable, so the
                // app's internal cache is used instead.
                File parentPath = AppFramework.getContext().getExternalCacheDir();

                if (parentPath == null) {
                    parentPath = AppFramework.getContext().getCacheDir();
                }

                // The name is fixed for each database file, so a later attempt finds the same
                // partial download and can resume it.
                File downloadFile = new File(parentPath.getPath() + File.separator + FileUtils.md5(databaseFile.getName()));

                downloader = new HttpRequest(remoteDBUrl);

                // 已有部分下载时, 从断点继续
                if (downloadFile.exists()) {
                    // Resumes a partial download. For example, with 4096 bytes already on disk,
                    // the request sends "Range: bytes=4096-" together with the saved ETag as
                    // If-Range.
                    long fileLength = downloadFile.length();
                    String eTag = LocalStorage.getInstance(AppFramework.getContext(), "LIB_CLEAN_PREFS").getString(databaseFile.getName() + ".ETag", "");
                    downloader.addHeader("If-Range", eTag);
                    downloader.addHeader("Range", "bytes=" + fileLength + "-");
                }

                // The response listener saves the new ETag. The error listener's onSuccess
                // installs the file and clears the flag.
                downloader.setResponseListener(new UpgradeETagListener(this));
                downloader.setErrorListener(new UpgradeDownloadCallback(this, downloadFile));
                downloader.setDownloadFile(downloadFile);

                downloader.executeSync();
            }
            
        } catch (Exception e) {
            upgrading.set(false);
            e.printStackTrace();
            new StringBuilder("schemaName:").append(schemaName).append(" tryToUpgrade exception:").append(e.getMessage());
        }
    }

    /**
     * Example with schemaVersion 1: 10005 / 10000 = 1, so it is valid if the local file reports
     * less than 10005. 20001 / 10000 = 2, so it is rejected.
     */
    final boolean isValidRemoteVersion(final int newVersion) {
        // 版本号除以10000须等于表结构版本, 且须高于本地DB版本
        int oldVersion = FileUtils.getSqliteVersion(databaseFile);

        boolean valid = newVersion / 10000 == schemaVersion && newVersion > oldVersion;

        new StringBuilder("schemaName:").append(schemaName).append(" schemaVersion:").append(schemaVersion)
                .append(" localDBVersion:").append(oldVersion).append(" newVersion:").append(newVersion)
                .append(" valid:").append(valid);

        return valid;
    }

    public final void startUpgrade() {
        // The compare-and-set means only one upgrade message is queued until the running attempt
        // clears the flag.
        if (upgrading.compareAndSet(false, true)) {
            handler.sendMessage(handler.obtainMessage(MSG_START_UPGRADE));
        }
    }

    /**
     * Unzips next to the zip and treats the first extracted entry as the new database. It returns
     * false on an empty or failed unzip and on a version check failure, and in those cases the
     * current database is not touched.
     */
    final boolean upgradeFromZip(final File zipFile) {
        List<String> fileList = null;

        try {
            fileList = FileUtils.unzip(zipFile.getPath(), zipFile.getParent());

            if (fileList.size() == 0) {
                new StringBuilder("schemaName:").append(schemaName).append(" unzip failed:").append(zipFile)
                        .append(" extractList.size() == 0");
                return false;
            } else {
                new StringBuilder("schemaName:").append(schemaName).append(" unzip Succeed:")
                        .append(zipFile.getParent() + File.separator + fileList.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder("schemaName:").append(schemaName).append(" unzip failed:").append(e.getMessage());
            return false;
        }

        File downloadedDBFile = new File(zipFile.getParent() + File.separator + fileList.get(0));

        int downloadedDBFileVersion = FileUtils.getSqliteVersion(downloadedDBFile);

        // Checks the version stored in the downloaded file itself, not the one in config, so a
        // stale or wrong file is rejected.
        if (!isValidRemoteVersion(downloadedDBFileVersion)) {
            new StringBuilder("schemaName:").append(schemaName).append(" downloadedDBFileVersion:")
                    .append(downloadedDBFileVersion).append(" is invalid, current schema version:").append(schemaVersion);
            return false;
        }

        // Uses the same monitor as getDatabase, so no new handle can be opened while the file is
        // being swapped.
        synchronized (this) {

            // Closes and drops the cached handle so that the next getDatabase call opens the
            // replaced file.
            if (database != null) {
                if (database.isOpen()) {
                    database.close();
                }
                database = null;
            }

            FileUtils.deleteDatabase(databaseFile);

            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;

            FileChannel inChannel = null;
            FileChannel outChannel = null;

            try {
                if (databaseFile.exists()) {
                    databaseFile.delete();
                }

                inputStream = new FileInputStream(downloadedDBFile);
                outputStream = new FileOutputStream(databaseFile);
                inChannel = inputStream.getChannel();
                outChannel = outputStream.getChannel();

                // Copies the extracted database over the now-deleted local file.
                inChannel.transferTo(0, inChannel.size(), outChannel);

                // Removes the extracted copy once its contents are in place.
                downloadedDBFile.delete();

            } catch (IOException ie) {
                ie.printStackTrace();
                return false;

            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder("schemaName:").append(schemaName).append(" err:").append(e.getMessage());
                return false;

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
                if (inChannel != null) {
                    try {
                        inChannel.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }

                if (outChannel != null) {
                    try {
                        outChannel.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }
        new StringBuilder("schemaName:").append(schemaName).append(" upgradeDBFromZipFile Succeeded");
        return true;
    }



    /**
     * Returns the cached handle while it is open; otherwise it reopens the file. It calls
     * BundledRules.createIfMissing first. If opening fails, the exception is printed and null is
     * returned.
     */
    public final synchronized SQLiteDatabase getDatabase() {
        if (database != null) {
            if (database.isOpen()) {
                return database;
            }
            database = null;
        }

        BundledRules.createIfMissing(schemaName, databaseFile);
        try {
            database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return database;
    }
}
