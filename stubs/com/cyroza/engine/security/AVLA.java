/*
 * Stand-in for the AVL scan engine (a native engine, outside code that is not rebuilt; see
 * README, "Stand-ins"). It really checks what it is given against the signature library installed
 * in the ability's folder, no canned verdicts:
 *
 *   avl/android/*.avl   signature lists, one signature a line (# starts a comment):
 *                         cert|PACKAGE|SHA-256 of a signing certificate|THREAT|LEVEL|DESCRIPTIONS
 *                         apk||MD5 of the APK file|THREAT|LEVEL|DESCRIPTIONS
 *                       LEVEL 1 is malicious, 2 risky; DESCRIPTIONS are ';'-separated
 *                       ("pay: ...", "prv: ...", "behavior: ...").
 *   avl/conf/avllib.conf   the signature library's version.
 *   libavlm*.so           the engine package an update installed; the stand-in's is text whose
 *                         "version=" line is the engine version. Without one the engine is its
 *                         built-in 1.0.0 (Build 20160501).
 *
 * The engine's update would replace these files. The app key (licence) check, checkKey, always
 * refuses: this app's licence with the engine's maker can't be had, so, like a stand-in for a
 * licence server, the stand-in never passes it, and the engine's updates, which stand behind it,
 * are refused.
 */
package com.cyroza.engine.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AVLA {

    /**
     * A verdict: level 0 safe, 1 malicious, 2 risky.
     */
    public static final class Detection {
        public final int level;
        public final String virusName;
        public final String[] descriptions;

        Detection(int level, String virusName, String[] descriptions) {
            this.level = level;
            this.virusName = virusName;
            this.descriptions = descriptions;
        }
    }

    private static final class Entry {
        String kind;
        String packageName;
        String digest;
        Detection detection;
    }

    public static final String BUILTIN_ENGINE_VERSION = "1.0.0 (Build 20160501)";

    private static final AVLA INSTANCE = new AVLA();

    private volatile List<Entry> entries = Collections.emptyList();
    private volatile String engineVersion = BUILTIN_ENGINE_VERSION;
    private volatile String sigLibVersion = "";

    private AVLA() {
    }

    public static AVLA getInstance() {
        return INSTANCE;
    }

    public static AVLA getEngine() {
        return INSTANCE;
    }

    /**
     * Loads the engine package and signature library of an ability's folder, replacing what was
     * loaded before.
     */
    public synchronized int load(Context context, File dataDir, File library, AVLScanOption option) {
        Properties lib = readProperties(library);
        engineVersion = lib != null && lib.getProperty("version") != null ? lib.getProperty("version").trim() : BUILTIN_ENGINE_VERSION;
        sigLibVersion = readFirstLine(new File(dataDir, "avl/conf/avllib.conf"));
        List<Entry> loaded = new ArrayList<>();
        File[] files = new File(dataDir, "avl/android").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".avl")) {
                    readSignatures(file, loaded);
                }
            }
        }
        entries = loaded;
        return 1;
    }

    public boolean hasSignatures() {
        return !entries.isEmpty();
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public String getSigLibVersion() {
        return sigLibVersion;
    }

    /**
     * The app key (licence) check: always -1, refused (see the top of this file).
     */
    public int checkKey() {
        return -1;
    }

    public String getCpuPlatform() {
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return "unknown";
    }

    /**
     * MD5 of the file in lowercase hex: all 32 digits, or the middle 16 for length 16. "" when the
     * file cannot be read.
     */
    public String getFileMD5(String path, int length) {
        String md5 = digest(path, "MD5");
        if (md5 == null) {
            return "";
        }
        return length == 16 ? md5.substring(8, 24) : md5;
    }

    /**
     * Unpacks a zip package into destDir: type 0 plain, type 1 encrypted with AES under key.
     * Returns 1, or -1 when it cannot be read.
     */
    public int installPackage(String srcFile, int type, String destDir, String key) {
        try {
            byte[] data = Files.readAllBytes(new File(srcFile).toPath());
            if (type == 1) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                data = cipher.doFinal(data);
            }
            File dest = new File(destDir);
            String base = dest.getCanonicalPath() + File.separator;
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(dest, entry.getName());
                    if (!out.getCanonicalPath().startsWith(base)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(out);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zip.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                }
            } finally {
                zip.close();
            }
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Checks an installed app by its signing certificates and its APK file. Null when the package
     * is not installed.
     */
    public Detection scanApp(Context context, String pkg) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        String apk = null;
        if (info.applicationInfo != null) {
            apk = info.applicationInfo.sourceDir != null ? info.applicationInfo.sourceDir : info.applicationInfo.publicSourceDir;
        }
        return match(pkg, certDigests(info.signatures), apk == null ? null : digest(apk, "MD5"));
    }

    /**
     * Checks an APK file by its digest. Null when the file cannot be read.
     */
    public Detection scanFile(String path) {
        String md5 = digest(path, "MD5");
        if (md5 == null) {
            return null;
        }
        return match(null, new ArrayList<String>(), md5);
    }

    public String[] getDescriptions(String virusName) {
        for (Entry entry : entries) {
            if (entry.detection.virusName.equals(virusName)) {
                return entry.detection.descriptions;
            }
        }
        return new String[0];
    }

    private Detection match(String pkg, List<String> certs, String apkMd5) {
        for (Entry entry : entries) {
            if ("cert".equals(entry.kind) && entry.packageName.equals(pkg) && certs.contains(entry.digest)) {
                return entry.detection;
            }
            if ("apk".equals(entry.kind) && entry.digest.equals(apkMd5)) {
                return entry.detection;
            }
        }
        return new Detection(0, "", new String[0]);
    }

    private static List<String> certDigests(Signature[] signatures) {
        List<String> digests = new ArrayList<>();
        if (signatures != null) {
            for (Signature signature : signatures) {
                try {
                    digests.add(hex(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())));
                } catch (Exception ignored) {
                }
            }
        }
        return digests;
    }

    private static void readSignatures(File file, List<Entry> into) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    if (f.length < 5) {
                        continue;
                    }
                    Entry entry = new Entry();
                    entry.kind = f[0].trim();
                    entry.packageName = f[1].trim();
                    entry.digest = f[2].trim().toLowerCase();
                    String[] descriptions = f.length > 5 && !f[5].trim().isEmpty() ? f[5].trim().split(";") : new String[0];
                    int level;
                    try {
                        level = Integer.parseInt(f[4].trim());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    entry.detection = new Detection(level, f[3].trim(), descriptions);
                    into.add(entry);
                }
            } finally {
                reader.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static Properties readProperties(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                Properties properties = new Properties();
                properties.load(in);
                return properties;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String readFirstLine(File file) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            try {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    private static String digest(String path, String algorithm) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
