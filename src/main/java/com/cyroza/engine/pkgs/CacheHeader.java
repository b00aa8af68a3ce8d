package com.cyroza.engine.pkgs;

/**
 * 缓存文件头
 */
public final class CacheHeader {

	/**
	 * 魔数
	 */
	private final String magic = "AVL-PKG";
	
	/**
	 * 类型（1，活跃包；0，后台包）
	 */
	byte type = (byte)-1;
	
	/**
	 * 过期时间
	 */
	int expiry;
	
	/**
	 * 数据偏移
	 */
	int dataOffset;
	
}
