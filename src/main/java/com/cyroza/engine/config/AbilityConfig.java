/*
 * Holds one ability's settings, parsed from avl.conf, and turns them into local directories and
 * download URLs. EngineConfig fills the fields. ConfUpdater reads dirName and avLicense when it
 * places license files. The URL helpers read avUpdate or pkgFilter at call time and return null
 * when that channel is unset. Each directory helper resolves under getDataDir, which asks the
 * EngineContext singleton for the ability's directory, so EngineContext must be obtainable before
 * these helpers are used.
 */
package com.cyroza.engine.config;

import android.text.TextUtils;

import com.cyroza.engine.content.EngineContext;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.AVLScanOption;

import java.io.File;

/**
 * 存储能力模块的配置参数
 * 
 */
public final class AbilityConfig {

    /**
     * Name of the ability's section in avl.conf and also the directory name passed to
     * Context.getDir, so it decides where every local file of this ability lives.
     */
    public final String dirName;

    /**
     * AV规则库更新的服务器地址
     */
    public UrlChannel avUpdate;
    /**
     * license文件名称
     */
    String avLicense;
    /**
     * AV规则库 扫描选项参数
     */
    public AVLScanOption scanOption;
    /**
     * 上传日志的地址
     */
    public UrlChannel logUpload;
    /**
     * AV规则库批量扫描操作的 最短时间间隔
     */
    long batchMinTime;
    /**
     * AV扫描引擎描述信息的地址
     */
    public String description;
    /**
     * URL检测库 更新的服务器地址 (URL检测子模块)
     */
    public UrlChannel urlDetect;
    /**
     * 安装包过滤库 更新的服务器地址 (安装包过滤子模块)
     */
    public UrlChannel pkgFilter;

    /**
     * Package-private, so only config code builds instances; all other fields stay at their
     * defaults until EngineConfig assigns them.
     */
    AbilityConfig(String ability) {
        this.dirName = ability;
    }

    /**
     * Parses decimal text, or hexadecimal with a lowercase "0x" prefix: "0x1F" gives 31 and "12"
     * gives 12. Null, empty, "0X1F", a bare "0x" or any other unparseable text yields
     * defaultValue.
     */
    static int parseIntOrDefault(String value, int defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            final int base;
            String val = value;
            if (value.startsWith("0x")) {
                base = 16;
                val = value.substring(2);
            } else {
                base = 10;
            }
            try {
                return Integer.parseInt(val, base);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    /**
     * 查询当前设备所支持的CPU平台对应名称 目前支持的CPU平台有：x86(IA32)、x86/64(X86_64)、mips
     * mips/64、64(ARM64)、v7a(armeabi-v7a)、(armeabi)、unkown(其他返回unknown)
     * 
     * @return String cpu平台名称
     */
    public static String getCpuPlatformName() {
        String cputype = AVLA.getEngine().getCpuPlatform();
        if (cputype.equals("x86")) {
            return "x86";
        } else if (cputype.equals("x86_64")) {
            return "x86/64";
        } else if (cputype.equals("mips")) {
            return "mips";
        } else if (cputype.equals("mips64")) {
            return "mips/64";
        } else if (cputype.startsWith("arm64")) {
            return "64";
        } else if (cputype.startsWith("armeabi-v7a")) {
            return "v7a";
        } else if (cputype.startsWith("arm")) {
            // Plain arm maps to an empty name, which getEnginePath treats as "add no CPU segment".
            return "";
        } else {
            return "unkown";
        }
    }

    /**
     * 获取能力模块的文件夹
     * 
     * @return 能力模块文件夹
     */
    public final File getDataDir() {
        final EngineContext context = EngineContext.getInstance();
        // Android's getDir with mode 0 creates the private directory if it is absent.
        return context.getDir(dirName, 0);
    }

    /**
     * 获取扫描引擎更新文件的下载地址
     * 
     * @param abilityName 含有Build版本信息的名称，为空时使用total.conf
     * @return 扫描引擎文件的下载地址
     */
    public final String getEnginePath(String abilityName) {
        if (avUpdate == null) {
            return null;
        }
        // With url "<base>", channel "c", CPU name "v7a" and an empty abilityName, the result is
        // "<base>/avl_antiy/c/engine/v7a/total.conf".
        final String avUrl = avUpdate.url;
        final String avUpdateChannel = avUpdate.channel;
        StringBuilder sb = new StringBuilder(avUrl);
        if (!avUrl.endsWith("/")) {
            sb.append("/");
        }
        sb.append("avl_antiy");
        sb.append("/").append(avUpdateChannel);
        sb.append("/").append("engine");
        String cpuName = getCpuPlatformName();
        if (!TextUtils.isEmpty(cpuName)) {
            sb.append("/").append(cpuName);
        }
        final String file;
        if (!TextUtils.isEmpty(abilityName)) {
            // Takes the text after "Build" plus one more character, up to the first ")": "scan
            // (Build 1234)" gives "1234", so the file becomes "1234.conf". Both markers must be
            // present in the name.
            String substring = abilityName.substring(abilityName.indexOf("Build") + 6, abilityName.indexOf(")"));
            file = substring + ".conf";
        } else {
            file = "total.conf";
        }
        sb.append("/").append(file);
        return sb.toString();
    }

    /**
     * 获取缓存目录
     * 
     * @return 能力模块的数据目录下的cache目录
     */
    public final File getCacheDir() {
        final File dataDir = getDataDir();
        File cacheDir = new File(dataDir, "cache");
        // The mkdirs result is ignored; the File is returned either way, and creation is retried
        // on every call.
        cacheDir.mkdirs();
        return cacheDir;
    }

    /**
     * 获取扫描引擎病毒库服务器路径
     * 
     * @param abilityName 病毒库文件名称(不含扩展名)，为空时使用total.conf
     * @return 病毒库文件的下载地址
     */
    public final String getSiglibPath(String abilityName) {
        if (avUpdate == null) {
            return null;
        }
        final String avUrl = avUpdate.url;
        final String avUpdateChannel = avUpdate.channel;
        // Same prefix as getEnginePath, but with a "siglib" segment and no CPU segment: the name
        // "daily" gives "<base>/avl_antiy/<channel>/siglib/daily.conf".
        StringBuilder sb = new StringBuilder(avUrl);
        if (!avUrl.endsWith("/")) {
            sb.append("/");
        }
        sb.append("avl_antiy");
        sb.append("/").append(avUpdateChannel);
        sb.append("/").append("siglib");
        final String file;
        if (!TextUtils.isEmpty(abilityName)) {
            file = abilityName + ".conf";
        } else {
            file = "total.conf";
        }
        sb.append("/").append(file);
        return sb.toString();
    }

    /**
     * 获取临时目录(用于下载库等)
     * 
     * @return 能力模块的数据目录下的temp目录
     */
    public final File getTempDir() {
        final File dataDir = getDataDir();
        File tempDir = new File(dataDir, "temp");
        tempDir.mkdirs();
        return tempDir;
    }

    /**
     * 获取SDK配置文件目录路径
     * 
     * @return pkg
     */
    public final File getPkgConfDir() {
        final File dataDir = getDataDir();
        // mkdirs creates the whole nested sdk/conf/pkg chain under the data directory.
        File tempDir = new File(dataDir, "sdk/conf/pkg");
        tempDir.mkdirs();
        return tempDir;
    }

    /**
     * 获取安装包过滤库的服务器地址
     * 
     * @return siglib
     */
    public final String getSiglibDirPath() {
        if (pkgFilter == null) {
            return null;
        }
        String url = pkgFilter.url;
        String channel = pkgFilter.channel;
        // Unlike the other URL builders, this one also requires non-null url and channel values.
        // It returns a directory URL ending in "siglib/" for callers to append file names to.
        if (url == null || channel == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url);
        if (!url.endsWith("/")) {
            sb.append("/");
        }
        sb.append("avl_antiy/").append(channel).append("/");
        sb.append("siglib/");
        return sb.toString();
    }
}
