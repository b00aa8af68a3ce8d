/*
 * Builds one semicolon-delimited report line for a file. A "#D" part carries the current time in
 * hexadecimal milliseconds. An "F" part follows with the uppercased AVLA.getFileMD5 value for the
 * path, the package name, an empty field, a "0" field, the engine and signature library versions,
 * and trailing empty fields. Each call recomputes the time and the hash.
 */
package com.cyroza.engine.pkgs;

import com.cyroza.engine.report.model.ReportProvider;
import com.cyroza.engine.security.AVLA;

/**
 * 文件上报内容
 */
public final class FileReport implements ReportProvider {
	
	/**
	 * 路径
	 */
	private String path;
	
	/**
	 * 包名
	 */
	private String packageName;
	
	/**
	 * 构造函数
	 */
	public FileReport(String path, String packageName) {
		this.path = path;
		this.packageName = packageName;
	}
	
	@Override
	public final String toReport() {
		StringBuilder report = new StringBuilder();
		
		report.append("#D;");
		report.append(Long.toHexString(System.currentTimeMillis()));
		report.append(';');
		
		report.append("F;");
		report.append(AVLA.getInstance().getFileMD5(this.path, 32).toUpperCase());
		report.append(';');
		report.append(this.packageName);
		report.append(';');
		report.append(';');
		
		report.append("0;");
		report.append(AVLA.getInstance().getEngineVersion());
		report.append(';');
		report.append(AVLA.getInstance().getSigLibVersion());
		report.append(';');
		report.append(';');
		report.append(';');
		report.append(';');
		
		return report.toString();
	}

}
