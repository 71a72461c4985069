package com.app.ekx.service.download;

/**
 * 回调函数抽象类
 */
public abstract class DownloadFileListener {

	/**
	 * 通知下载的结果
	 */
	public void downLoadNotify(long currentNumber) {

	}

}
