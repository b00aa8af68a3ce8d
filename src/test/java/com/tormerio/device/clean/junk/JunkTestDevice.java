package com.tormerio.device.clean.junk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.bridazo.test.TestDevice;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.scan.db.AppDataDatabase;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.appcache.AppJunkCacheScanner;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.database.PathInfoDatabase;
import com.tormerio.device.clean.junk.database.DatabaseUpgrader;
import com.tormerio.device.clean.junk.service.JunkService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device the junk tests scan: the junk service bound to JunkService's own binder as the
 * manifest declares it, the shipped rule databases, files the test writes to the emulated
 * external storage and indexes in a media store it provides (MediaFiles), as the system's media
 * scanner would, and installed apps with their cache sizes from the storage stats shadow. Made
 * in a test's setup; close() after it.
 */
public final class JunkTestDevice {

    /**
     * The media store's file table: the paths and sizes the test indexed, queried and deleted
     * with the callers' own selections.
     */
    public static class MediaFiles extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _size INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("files", selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    public final File storage = Environment.getExternalStorageDirectory();
    private final Application app = RuntimeEnvironment.getApplication();
    private final MediaFiles mediaFiles;

    public JunkTestDevice() {
        TestDevice.bind(JunkService.class);
        mediaFiles = Robolectric.buildContentProvider(MediaFiles.class).create("media").get();
        // The rule databases outlive a test's application: each test starts from the shipped rules.
        for (DatabaseUpgrader upgrader : Arrays.asList(PathInfoDatabase.PathInfoDatabaseHolder.getInstance(),
                AppJunkCacheScanner.InstanceHolder.getInstance(), AppDataDatabase.InstanceHolder.getInstance())) {
            SQLiteDatabase db = upgrader.getDatabase();
            File file = new File(db.getPath());
            db.close();
            SQLiteDatabase.deleteDatabase(file);
        }
    }

    public void close() {
        mediaFiles.db.close();
    }

    /**
     * Writes a file of that many bytes and indexes it and its folders in the media store.
     */
    public File file(String relativePath, long bytes) throws Exception {
        File file = new File(storage, relativePath);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        index(file);
        return file;
    }

    /**
     * Indexes the file and its folders not indexed yet in the media store.
     */
    private void index(File file) {
        for (File f = file; f != null && !f.equals(storage); f = f.getParentFile()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, f.getAbsolutePath());
            values.put(MediaStore.Files.FileColumns.SIZE, f.isFile() ? f.length() : 0);
            if (!f.isFile()) {
                Cursor known = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{f.getAbsolutePath()}, null);
                boolean indexed = known.moveToFirst();
                known.close();
                if (indexed) {
                    continue;
                }
            }
            app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        }
    }

    /**
     * A copy of this app's own package file, as a downloaded APK left on the storage.
     */
    public File apk(String relativePath) throws Exception {
        File file = new File(storage, relativePath);
        file.getParentFile().mkdirs();
        Files.copy(new File(app.getApplicationInfo().sourceDir).toPath(), file.toPath());
        index(file);
        return file;
    }

    /**
     * Installs the app with this much cache; external bytes of it go to its external cache
     * folder, the rest counts as internal cache (the system's storage stats include both).
     */
    public void installApp(String packageName, long internalCache, long externalCache) throws Exception {
        TestDevice.install(packageName, null);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = internalCache + externalCache;
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
        if (externalCache > 0) {
            file("Android/data/" + packageName + "/cache/data.bin", externalCache);
        }
    }
}
