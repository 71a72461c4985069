/*
 * Static helpers that fetch a remote file's size over HTTP and copy a URL's content into a local
 * file, reporting the running byte count to a listener.
 */
package com.app.ekx.service.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 下载工具类
 */
public class DownloadUtil {

	/**
	 * 文件大小（KB）；DownLoad在主线程调用，所以请求放在另一个线程里
	 */
	public static String getFileSize(String downFileUrl) throws MalformedURLException {
		final URL url = new URL(downFileUrl);
		FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
			public Integer call() throws Exception {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				try {
					return conn.getContentLength();
				} finally {
					conn.disconnect();
				}
			}
		});
		// The calling thread still blocks in task.get() until the worker finishes.
		new Thread(task).start();
		try {
			// Bytes become KB as a double string, so 2048 gives "2.0". Any failure in the worker
			// or in the wait returns "0".
			return String.valueOf(task.get() / 1024.0);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * 下载文件到path，边下载边通知已下载的字节数；线程被中断（取消下载）时停下
	 */
	public static boolean download(String downFileUrl, String path, DownloadFileListener listener) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			InputStream in = new URL(downFileUrl).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				long total = 0;
				int len;
				// The interrupt flag is checked before each read, so cancelling stops the loop
				// between 4096-byte chunks.
				while (!Thread.currentThread().isInterrupted() && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					total += len;
					listener.downLoadNotify(total);
				}
			} finally {
				out.close();
				in.close();
			}
			// An interrupt returns false even when the stream had already ended, and the partly
			// written file stays on disk.
			return !Thread.currentThread().isInterrupted();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
