/*
 * Runs one package update pass. update reads the local version text from pkgs.conf in workDir,
 * requests serverUrl plus that version plus ".conf", and parses the reply into an UpdateIndex.
 * Unless the index reports it is latest, the archive at its download URL is saved under
 * workDir/download and accepted only if its MD5 equals the index checksum. Its .pkg entries are
 * then extracted flat into workDir after the old work files are cleared. Next, the index version
 * info replaces pkgs.conf and PkgCache.refresh runs. update returns -1 on failure, 0 when already
 * latest, and the server version on success.
 */
package com.cyroza.engine.pkgs;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.common.util.FileOps;
import com.cyroza.engine.common.util.Md5Utils;
import com.cyroza.engine.common.util.StreamUtils;
import com.cyroza.engine.net.client.HttpClient;
import com.cyroza.engine.net.client.RequestExecutor;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.config.HttpConfig;
import com.cyroza.engine.net.config.HttpSettings;
import com.cyroza.engine.net.response.HttpEntity;
import com.cyroza.engine.net.response.HttpResponse;
import com.cyroza.engine.codec.ContentTypes;
import com.cyroza.engine.common.IoUtils;
import com.cyroza.engine.listener.update.UpdateIndex;
import com.cyroza.engine.listener.update.exception.UpdateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 包下载任务
 */
public final class PkgDownloader {
	private String serverUrl;
	private final String workDir;
	private Context context;

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param workDir
	 * @param serverUrl
	 */
	public PkgDownloader(Context context,  String workDir,
		String serverUrl) {
		this.context = context;
		this.workDir = workDir;
		this.serverUrl = serverUrl;
	}

	private static UpdateIndex fetchIndex(HttpResponse response)
			throws IOException {
		HttpEntity body = response.getEntity();
		InputStream is = body.getContent();

		// A gzip Content-Encoding wraps the body in a GZIPInputStream before the charset taken
		// from Content-Type is used to decode it.
		if (body.getContentEncoding() != null && "gzip".equals(body.getContentEncoding().getValue())) {
			is = new GZIPInputStream(is);
		}

		UpdateIndex index = new UpdateIndex();

		try {
			String charset = ContentTypes.getCharset(body.getContentType().getValue());
			index.load(new InputStreamReader(is, charset));
		} finally {
			if (is != null) {
				is.close();
			}

			body.consumeContent();
		}

		return index;
	}

	/**
	 * 清理工作目录
	 *
	 * @param dir
	 */
	private void clearDir(File dir) {
		// Only files accepted by WorkFileFilter are deleted.
		File[] files = dir.listFiles(new WorkFileFilter(this));
		if (files == null || files.length == 0) {
			return;
		}

		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * 创建文件并拷贝内容
	 * @param is 输入流
	 * @param filePath 文件路径
	 * @return 是否成功
	 * @throws IOException
	 */
	private static boolean copyStream(InputStream is, String filePath)
			throws IOException {
		File file = new File(filePath);
		int len = -1;
		byte[] buffer = new byte[512];
		File fileParentDir = file.getParentFile();

		if (fileParentDir != null && !fileParentDir.exists()) {
			fileParentDir.mkdirs();
		}

		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(file);

			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				fos.flush();
			}

			// Returns true or throws; both streams are closed either way, so the caller's input
			// stream cannot be reused.
			return true;
		} finally {
			IoUtils.closeQuietly(fos);
			IoUtils.closeQuietly(is);
		}
	}

	/**
	 * 解压缩包文件 
	 * @param zipPath 压缩包路径
	 * @return 是否成功
	 */
	private boolean unzipPackages(String zipPath) throws IOException {
		InputStream is = null;
		FileOutputStream os = null;
		ZipFile zipFile = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			File workDir = new File(this.workDir);
			// The work directory is cleared before any entry is copied, so an error during
			// extraction leaves only the entries written so far.
			clearDir(workDir);

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();

				if (name.endsWith(".pkg")) { // 只解压包文件
					is = zipFile.getInputStream(entry);
				} else {
					continue;
				}

				if (is != null) {
					// Directory parts are stripped so entries land directly in workDir:
					// "a/b/x.pkg" becomes "x.pkg", and a later entry with the same base name
					// overwrites it.
					int index = name.lastIndexOf("/");
					if(index != -1){
						name = name.substring(index + 1);
					}
					// 新建文件
					File file = new File(workDir, name);
					os = new FileOutputStream(file);
					byte[] buffer = new byte[512];
					int len = -1;

					// 将文件内容写到指定的路径
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						os.flush();
					}

					is.close();
					os.close();
				}
			}
		} finally {
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(os);
			zipFile.close();
		}
		return true;
	}

	private String readLocalVersion() {
		File baseDir = new File(this.workDir);
		File configFile = new File(baseDir, "pkgs.conf");
		// If pkgs.conf cannot be read, this built-in default version is sent instead.
		String config = "20160501.aa"; // 默认
		
		try {
			config = StreamUtils.readText(configFile);
		} catch (IOException ex) {
		}

		return config;
	}
	
	private static RequestExecutor buildHttpClient() {
		HttpConfig config = new HttpConfig();
		HttpSettings.applyDefaults(config);
		HttpSettings.setConnectTimeout(config, 10000);
		HttpSettings.setReadTimeout(config, 10000);
		HttpSettings.applyOptions(config);

		return new HttpClient(config);
	}
	
	final long update() {
		boolean updateSuccess = false;
		UpdateIndex index = null;
		boolean success = true;

		try {
			String currVersion = readLocalVersion();
			String url = this.serverUrl;
			String updateUrl = null;

			if (TextUtils.isEmpty(url)  || TextUtils.isEmpty(currVersion)) {
				updateUrl = null;
			}
			else {
				// The version text becomes the index file name: version V with a serverUrl not
				// ending in File.separator gives serverUrl + separator + "V.conf".
				currVersion += ".conf";
				
				if (url.endsWith(File.separator)) {
					updateUrl =  url + currVersion;
				} else {
					updateUrl =  url + File.separator + currVersion;
				}
			}

			if (!TextUtils.isEmpty(updateUrl)) {
				HttpRequest request = new HttpRequest(updateUrl);
				HttpResponse response = buildHttpClient().execute(request);

				// Any status other than 200 leaves index null, so update returns -1.
				if (response.getStatusCode() == 200) {
					index = fetchIndex(response);
				}
			}
		} catch (IOException e) {
			success = false;
		}

		if (!success) {
			index = null;
		}

		try {
			if (index == null) {
				return -1L;
			}

			if (index.isLatest()) {
				return 0L;
			}

			String checksum = index.getMd5();
			long serverVersion = index.getVersion();
			String downloadUrl = index.getDownloadUrl();
			String versionInfo = index.getVersionInfo();

			// 下载最新的包
			HttpRequest request = new HttpRequest(downloadUrl);
			HttpResponse response = buildHttpClient().execute(request);

			if (response.getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				// The saved file is named by the text after the last '/' of the download URL, or
				// by the whole URL if it has none.
				String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
				File workDir = new File(this.workDir);
				File downloadDir = new File(workDir, "download");

				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}

				String savePath = new File(downloadDir, fileName).getAbsolutePath();
				
				copyStream(is, savePath);
				String md5sum = Md5Utils.fileMd5(savePath);
				// Both checksums must be non-null and equal as strings, so the match is
				// case-sensitive; on a mismatch nothing is extracted and the download directory is
				// kept.
				boolean matched = (md5sum != null && checksum != null && checksum.equals(md5sum));
				
				if (matched) {
					unzipPackages(savePath);
					FileOps.deleteDir(downloadDir.getAbsolutePath());
					updateSuccess = true;
				}
			}

			if (updateSuccess) {
				// Empty version info leaves pkgs.conf as it was, yet the update still counts as
				// successful.
				if (!TextUtils.isEmpty(versionInfo)) {
					File workDir = new File(this.workDir);
					File confFile = new File(workDir, "pkgs.conf");
					confFile.delete();
					FileWriter fw = null;
					
					try {
						fw = new FileWriter(confFile);
						fw.write(versionInfo);
						fw.close();
					} catch (IOException ex) {
						updateSuccess = false;
					} finally {
						IoUtils.closeQuietly(fw);
					}
				}

				// The cache is refreshed even when writing pkgs.conf failed, but the return value
				// then drops to -1.
				PkgCache.getInstance().refresh();
				return updateSuccess ? serverVersion : -1L;
			}
		} catch (UpdateException e) {
		} catch (IOException e) {
		}

		return -1L;
	}

}
