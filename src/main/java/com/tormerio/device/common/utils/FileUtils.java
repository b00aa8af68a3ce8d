/*
 * Static helpers for files, archives, databases and media: recursive size and deletion, zip
 * extraction kept inside a target directory, salted MD5 strings, PNG export of drawables, SQLite
 * version reads and database-file cleanup, plus conversions between int arrays and SparseIntArray.
 * The delete helpers pair each removal on disk with removal of the matching MediaStore row by
 * path, using the application Context from AppFramework, which the Wi-Fi check also uses. unzip
 * opens the file and hands the stream to unzipStream, which checks every entry with isInsideDir
 * before writing it. The methods keep no state of their own.
 */
package com.tormerio.device.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseIntArray;

import com.tormerio.app.framework.AppFramework;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Final and used only through its static methods.
 */
public final class FileUtils {
    /**
     * Walks directories breadth-first with a work list, adding length() of every entry beneath f,
     * directory entries included, while the top directory's own length is not counted; a null or
     * missing f gives 0 and a plain file gives its own length.
     */
    public static long getFileSize(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }

        if (!f.isDirectory()) {
            return f.length();
        }

        long fileSize = 0;

        List<File> dirList = new LinkedList<File>();
        dirList.add(f);

        while (!dirList.isEmpty()) {
            File tempF = dirList.remove(0);

            if (tempF.exists()) {
                File[] fList = tempF.listFiles();

                // listFiles returns null when a directory cannot be read, so such a directory adds
                // nothing and the walk goes on.
                if (fList == null || fList.length == 0) {
                    continue;
                }

                for (File tempFile : fList) {
                    fileSize += tempFile.length();
                    if (tempFile.isDirectory()) {
                        dirList.add(tempFile);
                    }
                }
            }
        }

        return fileSize;
    }

    /**
     * Returns handler unchanged, otherwise a new one on the calling thread's Looper, falling back
     * to the main Looper when the thread has none.
     */
    public static Handler ensureHandler(Handler handler) {
        if (null == handler) {
            return null == Looper.myLooper() ? new Handler(Looper.getMainLooper()) : new Handler(Looper.myLooper());
        } else {
            return handler;
        }
    }

    /**
     * Builds a set-like map in which each type is both key and value; duplicates collapse, so {3,
     * 3, 7} gives two entries, and null or empty input gives an empty array rather than null.
     */
    public static SparseIntArray toSparseIntArray(int[] expansionFileTypes) {
        SparseIntArray array = new SparseIntArray();
        if (null == expansionFileTypes || 0 == expansionFileTypes.length) {
            return array;
        }

        for (int type : expansionFileTypes) {
            array.put(type, type);
        }
        return array;
    }

    /**
     * While the result is still null, the next segment becomes the base through new File(segment),
     * which throws NullPointerException if that segment is null; after that, null segments are
     * skipped. Example: buildFile(null, "a", null, "b") gives a/b.
     */
    public static File buildFile(File out, String... pathSegments) {
        File ret = out;
        // Every segment is used
        for (int i = 0; i < pathSegments.length; i++) {
            String segment = pathSegments[i];
            if (null == ret) {
                ret = new File(segment);
                continue;
            }
            if (null != segment) {
                ret = new File(ret, segment);
            }
        }
        return ret;
    }

    /**
     * Lowercases the input and appends a fixed suffix before hashing, so inputs differing only in
     * case hash alike; a null str throws NullPointerException.
     */
    public static String md5(String str) {
        str = str.toLowerCase() + "<SALT>";

        String out = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            // Signum 1 keeps the value positive; toString(16) drops leading zeros, so a digest
            // starting with a zero byte yields fewer than 32 hex characters.
            BigInteger bigInt = new BigInteger(1, md.digest());
            out = bigInt.toString(16);
        } catch (Exception e) {
        }
        // Stays the empty string if hashing threw.
        return out;
    }

    /**
     * Reads entries in order and returns their names as written in the archive, skipping any whose
     * resolved path leaves unzipDir; directories and files are created on disk as they are met. An
     * IOException, including one from isInsideDir, ends extraction, and the names gathered so far
     * are returned.
     */
    private static List<String> unzipStream(InputStream inZip, String unzipDir) {
        List<String> list = new ArrayList<>();

        new File(unzipDir).mkdirs();
        ZipInputStream zipInputStream = new ZipInputStream(inZip);
        try {
            while (true) {
                ZipEntry entry = zipInputStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                String path = entry.getName();
                if (!isInsideDir(new File(unzipDir), new File(unzipDir + File.separator + path))) {
                    continue;
                }
                list.add(path);
                if (entry.isDirectory()) {
                    // Directory entry names end with a separator, so the last character is cut:
                    // "a/b/" becomes "a/b".
                    String newFilePath = path.substring(0, path.length() - 1);
                    File file = new File(unzipDir + File.separator + newFilePath);
                    file.mkdirs();
                } else {
                    File file = new File(unzipDir + File.separator + path);
                    // Creating the parent first lets a file entry be written before its directory
                    // entry, or with no directory entry at all.
                    file.getParentFile().mkdirs();
                    file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int r;
                        byte[] b = new byte[1024];
                        while ((r = zipInputStream.read(b)) != -1) {
                            fos.write(b, 0, r);
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Closing the ZipInputStream also closes inZip, so the FileInputStream opened by unzip
            // is released here.
            zipInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so an entry like "../x"
     * fails; the separator is added to the prefix so that /data/out2 is not taken as inside
     * /data/out.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Returns the extracted entry names, or an empty list when inZip cannot be opened.
     */
    public static List<String> unzip(String inZip, String unzipDir) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(inZip);
            return unzipStream(inputStream, unzipDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }


    /**
     * 将bitmap 保存为 png图片
     */
    public static void saveDrawableAsPng(String fileName, Drawable d) {
        // An existing target is never overwritten, and a null drawable does nothing.
        if (null == d || new File(fileName).exists()) {
            return;
        }
        try {
            // A drawable that is not a BitmapDrawable throws ClassCastException here, which the
            // catch below logs.
            Bitmap bm = ((BitmapDrawable) d).getBitmap();
            File file = new File(fileName);
            FileOutputStream out;
            out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument 80 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder("err:").append(e.getMessage());
        }
    }

    /**
     * Looks only at the active network: true means it is connected and of type Wi-Fi; no active
     * network gives false.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) AppFramework.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.isConnected() && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }

        return false;
    }

    /**
     * SparseIntArray keeps its keys sorted, so the result is ascending: toSparseIntArray({7, 3})
     * comes back as {3, 7}; null or empty input gives a zero-length array.
     */
    public static int[] toKeyArray(SparseIntArray mExpansionFiles) {
        if (null == mExpansionFiles || 0 == mExpansionFiles.size()) {
            return new int[0];
        }

        int length = mExpansionFiles.size();
        int[] types = new int[length];

        for (int i = 0; i < length; ++i) {
            types[i] = mExpansionFiles.keyAt(i);
        }

        return types;
    }

    /**
     * Removes a file or a whole tree together with its MediaStore rows; a missing path does
     * nothing, and a null file throws NullPointerException.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                deleteFileAndMedia(file);
            } else { // 如果是文件夹
                deleteDirAndMedia(file);
            }
        }
    }

    public static void deleteFileAtPath(String path) {
        deleteFile(new File(path));
    }

    /**
     * Opens read-only and returns the database's user version, or 0 when the file is null,
     * missing, not a plain file or fails to open; the finally block closes the handle in every
     * case.
     */
    public static int getSqliteVersion(File file) {
        int version = 0;
        SQLiteDatabase db = null;
        try {
            if (file != null && file.exists() && file.isFile()) {
                db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                version = db.getVersion();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return version;
    }

    /**
     * 删除 database
     *
     * @return 使用 OR 运算，这样不会因提前返回 true 导致后面的数据无法被删除
     */
    public static boolean deleteDatabase(File dbFile) {
        boolean isDeleted = false;
        isDeleted |= dbFile.delete();                        // delete database
        isDeleted |= new File(dbFile.getPath() + "-journal").delete();    // delete temp journal
        isDeleted |= new File(dbFile.getPath() + "-shm").delete();        // delete shared memory
        isDeleted |= new File(dbFile.getPath() + "-wal").delete();        // delete wal record

        // Multi-journal files named after the database plus "-mj" sit beside it and are found by
        // prefix.
        File dbDir = dbFile.getParentFile();
        if (dbDir != null) {
            final String prefix = dbFile.getName() + "-mj";
            File[] files = dbDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith(prefix);
                }
            });
            if (files != null) {
                for (File file : files) {                        // delete multi-journal
                    isDeleted |= file.delete();
                }
            }
        }
        return isDeleted;
    }


    /**
     * Deletes on disk, then removes the external MediaStore row whose DATA column equals the path;
     * the row delete runs even if the file delete failed.
     */
    private static void deleteFileAndMedia(File file) {
        file.delete();
        AppFramework.getContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getPath()});
    }

    /**
     * Empties the directory depth-first before deleting it, because File.delete removes only empty
     * directories; an unreadable directory gives null from listFiles and is treated as empty.
     */
    private static void deleteDirAndMedia(File dir) {
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isFile()) {
                deleteFileAndMedia(file);
            } else {
                deleteDirAndMedia(file);
            }
        }
        dir.delete();
        AppFramework.getContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?", new String[]{dir.getPath()});
    }

}
