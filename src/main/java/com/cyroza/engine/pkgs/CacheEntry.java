/*
 * Immutable pair of a name hash and the deadline that PkgCache.isExpired compares timestamps
 * against; hashCode returns the stored hash.
 */
package com.cyroza.engine.pkgs;

/**
 * 缓存项
 */
public final class CacheEntry {

	/**
	 * 哈希码
	 */
	private final int hash;
	
	/**
	 * 截止时间
	 */
	final long deadline;
	
	/**
	 * 构造函数
	 */
	public CacheEntry(int hash, long deadline) {
		this.hash = hash;
		this.deadline = deadline;
	}
	
	@Override
	public final int hashCode() {
		return this.hash;
	}

}
