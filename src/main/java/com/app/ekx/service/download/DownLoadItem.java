/*
 * Mutable record of one download: its source URL, file name, local path, size, byte progress and
 * two status flags. Each field stays null, 0 or false until its setter runs.
 */
package com.app.ekx.service.download;

/**
 * 下载文件实体类
 */
public class DownLoadItem {
	private String downFileUrl;
	private String downFileName;
	private String fileSdPath;
	/** 文件大小（KB） */
	private long temp_downMaxValues;
	/** 已下载的字节数 */
	private long temp_downProgress;
	/**
	 * The two flags hold whatever callers last set; nothing in this class ties them to the
	 * progress values.
	 */
	private boolean temp_downLoading;
	private boolean temp_downSuccess;

	public String getDownFileUrl() {
		return downFileUrl;
	}

	public void setDownFileUrl(String downFileUrl) {
		this.downFileUrl = downFileUrl;
	}

	public void setDownFileName(String downFileName) {
		this.downFileName = downFileName;
	}

	public String getFileSdPath() {
		return fileSdPath;
	}

	public void setFileSdPath(String fileSdPath) {
		this.fileSdPath = fileSdPath;
	}

	public long getTemp_downMaxValues() {
		return temp_downMaxValues;
	}

	public void setTemp_downMaxValues(long temp_downMaxValues) {
		this.temp_downMaxValues = temp_downMaxValues;
	}

	public long getTemp_downProgress() {
		return temp_downProgress;
	}

	/**
	 * Stored as given, with no check against temp_downMaxValues.
	 */
	public void setTemp_downProgress(long temp_downProgress) {
		this.temp_downProgress = temp_downProgress;
	}

	public void setTemp_downLoading(boolean temp_downLoading) {
		this.temp_downLoading = temp_downLoading;
	}

	public void setTemp_downSuccess(boolean temp_downSuccess) {
		this.temp_downSuccess = temp_downSuccess;
	}
}
