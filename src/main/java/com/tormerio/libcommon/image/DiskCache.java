/*
 * Maps urls to files in an app cache directory and writes byte arrays to disk. getCachePath names
 * each file by the url's MD5 hex digest inside a directory chosen once and then kept. That
 * directory is the external cache when storage is mounted, writable and shows at least 10 MB free,
 * and the internal cache otherwise. writeFile replaces a file's contents and deletes the file when
 * writing throws an IOException.
 */
package com.tormerio.libcommon.image;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public final class DiskCache {
    public static String getCachePath(String url) {
        // Returns an empty string rather than null when the url is empty or no cache directory is
        // found; callers test the result with TextUtils.isEmpty.
        if (TextUtils.isEmpty(url))
            return "";
        String dir = getCacheDir2();
        if (TextUtils.isEmpty(dir))
            return "";
        return dir + md5(url);
    }

    public static boolean writeFile(String path, byte[] data) {
        boolean result = false;
        Closeable closeable = null;
        try {
            File parent = new File(path).getParentFile();
            // A path with no parent, such as a bare file name, is rejected before anything is
            // created.
            if (null == parent)
                return result;
            parent.mkdirs();
            // Append is false, so an existing file is truncated; closeable is set only after the
            // open succeeds, so a failed open leaves nothing to close.
            FileOutputStream out = new FileOutputStream(path, false);
            closeable = out;
            out.write(data);
            out.flush();
            out.close();
            result = true;
        } catch (IOException e) {
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("No space left on device")) {
                Logger.log("IM_NO_SPACE_LEFT_ON_DEVICE");
            }
            if (null != closeable) {
                try {
                    closeable.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Removes a partly written file so that a later exists() check, as in
            // FileDownloadTask.onStart, does not take it for a finished download.
            new File(path).delete();
        }
        return result;
    }

    private static String cacheDir;
    private static String fallbackDir = null;

    private static String getCacheDir2() {
        String sb = null;
        try {
            // The chosen directory is kept for the life of the process, and later calls only
            // recreate it with mkdirs; a NullPointerException anywhere here yields null.
            if (null == cacheDir) {
                File cacheDir = null;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    cacheDir = AppFramework.getInstance().getExternalCacheDir();
                }
                if (null != cacheDir) {
                    if (!cacheDir.canWrite()) {
                        cacheDir = null;
                    }
                }
                if (null == cacheDir) {
                    cacheDir = AppFramework.getInstance().getCacheDir();
                    if (null == cacheDir)
                        return null;
                } else if (getAvailableSpaceMb() < 10) {
                    // Little space left on external storage: use the internal cache instead
                    cacheDir = AppFramework.getInstance().getCacheDir();
                    if (null == cacheDir)
                        return null;
                }
                DiskCache.cacheDir = cacheDir.getPath() + File.separator;
            }
            new File(DiskCache.cacheDir).mkdirs();
            sb = DiskCache.cacheDir;
        } catch (NullPointerException ignored) {
        }
        return sb;
    }

    private static long getAvailableSpaceMb() {
        long availableBlocks;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(externalStorageDirectory.getPath());
                long blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
                // Converts bytes to whole megabytes: 4096-byte blocks with 5000 available give
                // 20480000 / 1024 / 1024 = 19 MB. Unmounted storage or a StatFs failure returns
                // -1, which counts as too little space.
                availableBlocks = (blockSize * availableBlocks) / 1024 / 1024;
            } catch (Exception ignored) {
                availableBlocks = -1L;
            }
            return availableBlocks;
        } else {
            return -1L;
        }
    }

    private static String md5(String string) {
        String str = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(string.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : instance.digest()) {
                // Each digest byte becomes two hex digits, high nibble first, so the 16-byte MD5
                // gives a 32-character lowercase name.
                stringBuilder.append(Integer.toHexString((b >> 4) & 0xf));
                stringBuilder.append(Integer.toHexString(b & 0xf));
            }
            str = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
