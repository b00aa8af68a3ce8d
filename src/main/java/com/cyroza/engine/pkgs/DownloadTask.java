/*
 * Runnable that performs one PkgDownloader.update pass, discarding its return code and any
 * RuntimeException so a failed update does not end the running thread.
 */
package com.cyroza.engine.pkgs;

/**
 * 包服务任务
 */
public final class DownloadTask implements Runnable{

	/**
	 * 下载任务
	 */
	final PkgDownloader downloader;
	
	/**
	 * 构造函数
	 * @param downloader
	 */
	public DownloadTask(PkgDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void run() {
		try{ 
			this.downloader.update();
		} catch (RuntimeException ex) {
		}
	}

}
