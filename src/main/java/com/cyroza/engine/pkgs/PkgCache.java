/*
 * Keeps one shared pair of maps from package-name hashes to deadlines: one holds entries from
 * type-1 files and the other from type-0 files, all read from the package files in baseDir.
 * setBaseDir must run before load or refresh, because both build File objects from baseDir. load
 * parses files only while no config text is held. refresh parses them again only when pkgs.conf
 * changed, and empties both maps when that file is missing or empty.
 */
package com.cyroza.engine.pkgs;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cyroza.engine.common.crypto.StreamReader;
import com.cyroza.engine.common.util.StreamUtils;
import com.cyroza.engine.content.EngineContext;
import com.cyroza.engine.common.IoUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.crypto.CipherInputStream;

/**
 * 活跃缓存
 */
public final class PkgCache {
	private static PkgCache instance = new PkgCache();
	private String confVersion;
	private String baseDir;
	// 活跃包
	private SparseArray activeByHash;
	// 非活跃包
	private SparseArray fallbackByHash;
	// 临时使用的
	private SparseArray pendingActive;
	// 临时使用的
	private SparseArray pendingFallback;
	
	private PkgCache() {
		this.activeByHash = new SparseArray();
		this.fallbackByHash = new SparseArray();
		this.pendingActive = new SparseArray();
		this.pendingFallback = new SparseArray();
	}

	/**
	 * 获取单例
	 */
	public static PkgCache getInstance() {
		return instance;
	}

	/**
	 * 设置基准目录
	 * @param baseDir 基准目录
	 */
	public final synchronized void setBaseDir(String baseDir) {
		if (TextUtils.isEmpty(baseDir)) {
			throw new IllegalArgumentException("NULL baseDir");
		}

		this.baseDir = baseDir;
	}

	/**
	 * 是否已过期
	 * @param name 名称
	 * @param timestamp 时间戳
	 */
	public final boolean isExpired(String name, long timestamp) {
		if (TextUtils.isEmpty(name)) {
			return true;
		}

		// Lookups use String.hashCode, so names with equal hashes share one entry. A name is
		// unexpired only when the type-1 map holds its hash and the timestamp is before the
		// deadline: with deadline 1000, a timestamp of 999 gives false and 1000 gives true.
		int hash = name.hashCode();
		// 活跃包中有效则未过期，否则一律视为过期
		CacheEntry active = (CacheEntry) this.activeByHash.get(hash);
		
		if (active == null || timestamp >= active.deadline) {
			active = (CacheEntry) this.fallbackByHash.get(hash);
			
			if (active == null || timestamp < active.deadline) {
				return true;
			}
			return true;
		}

		return false;
	}

	/**
	 * 读取包配置
	 */
	private String readConfig() {
		File baseDir = new File(this.baseDir);
		File configFile = new File(baseDir, "pkgs.conf");
		String config = null;
		
		try {
			// A read failure yields null, so load still reloads the files but will try again on
			// its next call, while refresh empties both maps.
			config = StreamUtils.readText(configFile);
		} catch (IOException ex) {
		}
		
		return config;
	}
	
	/**
	 * 加载包配置
	 */
	public final synchronized void load() {
		// 更新过就不再校验
		if (TextUtils.isEmpty(this.confVersion)) {
			// 读取新的配置
			this.confVersion = readConfig();
			// 加载包文件
			reload();
		}
	}
	
	/**
	 * 刷新包配置
	 */
	public final synchronized void refresh() {
		String config = readConfig();
		
		if (TextUtils.isEmpty(config)) {
			this.confVersion = null;
			if (this.activeByHash != null) {
				this.activeByHash.clear();
			}
			if (this.fallbackByHash != null) {
				this.fallbackByHash.clear();
			}
		}
		else {
			if (!TextUtils.equals(this.confVersion, config)) {
				this.confVersion = config;
				reload();
			}
		}
	}
	
	/**
	 * 重新加载包文件
	 */
	private void reload() {
		EngineContext.getInstance();
		
		File baseDir = new File(this.baseDir);
		File[] files = baseDir.listFiles(new PkgFileFilter(this));
		
		// With no package files, the current maps stay in place instead of being replaced by empty
		// ones.
		if (files == null || files.length == 0) {
			return;
		}
		
		// New entries go into fresh pending maps and are swapped in only after every file is
		// parsed.
		this.pendingActive = new SparseArray();
		this.pendingFallback = new SparseArray();
		for (File file : files) {
			loadFile(file);
		}
		this.activeByHash.clear();
		this.fallbackByHash.clear();
		this.activeByHash = this.pendingActive;
		this.fallbackByHash = this.pendingFallback;
	}
	
	/**
	 * 加载包文件
	 */
	private void loadFile(File file) {
		if (!file.exists()) {
			return;
		}
		
		FileInputStream fis = null;
		DataInputStream dis = null;
		
		try {
			fis = new FileInputStream(file);
			dis = new DataInputStream(fis);
			CacheHeader header = new CacheHeader();
			
			// 跳过魔数
			dis.read(new byte[7]);
			
			header.type = dis.readByte();
			header.expiry = dis.readInt();
			header.dataOffset = dis.readInt();
			fis.close();
			
			// 重新打开并跳到数据区，解密读取，直到文件结束
			fis = new FileInputStream(file);
			// The file is reopened so that the skip counts from byte zero; everything from
			// dataOffset to the end goes through StreamReader's decrypting stream.
			fis.skip(header.dataOffset);
			CipherInputStream cis = StreamReader.getInstance().decrypt(fis);
			dis = new DataInputStream(cis);

			// The loop ends when readInt reaches end of stream and throws EOFException, which the
			// IOException handler catches; hashes read before that stay in the pending maps. Types
			// other than 0 and 1 add nothing.
			while (true) {
				int hash = dis.readInt();
				
				if(header.type == 1){	//活跃文件
					this.pendingActive.put(hash, new CacheEntry(hash, header.expiry));
				} else if(header.type == 0){	//非活跃文件
					this.pendingFallback.put(hash, new CacheEntry(hash, header.expiry));
				}
			}
		} catch (IOException ex) {
		} finally {
			IoUtils.closeQuietly(fis);
		}
	}
	
}
