/*
 * Two static helpers: the current local time as a formatted string, and whether the device has a
 * connected active network.
 */
package com.app.ekx.service.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDateEN() {
		// A new formatter is made on each call, so concurrent callers share no SimpleDateFormat
		// state.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** 网络是否已连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
