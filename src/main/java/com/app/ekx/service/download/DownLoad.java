/*
 * Downloads one file from a URL into the Chat/DownLoad folder of external storage while a dialog
 * shows progress, then opens the package installer on the saved file. The constructor shows the
 * dialog, binds its views and reads the remote size, and only then starts DownLoadThread, which
 * runs DownloadUtil.download with an UpdateProgress callback. Each progress callback and the final
 * result are posted as messages to myHandler, so all view updates run on the thread that built
 * this object. Pressing cancel dismisses the dialog, and myHandler then drops every later message.
 */
package com.app.ekx.service.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ekx.service.R;

import java.net.MalformedURLException;
import java.text.NumberFormat;

/**
 * 下载功能实现类
 */
public class DownLoad {
	/**
	 * The saved path is this folder plus the last URL segment; the success branch rebuilds the
	 * same path for installing.
	 */
	private String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/" + "Chat/DownLoad/";
	/**
	 * 下载的文件列表实体类
	 */
	private DownLoadItem downLoadFileItem;

	/**
	 * 显示下载进度的实用工具类
	 */
	private Dialog dialogView;
	/**
	 * 视图信息控件
	 */
	private TextView downProgress, downfileName, downRatio;
	/**
	 * 进度条控件
	 */
	private ProgressBar downProgressBar;
	/**
	 * 下载线程实现类
	 */
	DownLoadThread downLoadThread;
	/**
	 * 下载地址
	 */
	private String downFileUrl;

	private Context context;

	/**
	 * 下载文件名称
	 */
	String fileName;

	/**
	 * 当前类构造函数
	 */
	public DownLoad(Context context, String downFileUrl) {
		this.context = context;
		this.downFileUrl = downFileUrl;

		// The dialog must exist before init_views looks up its child views, and tapping outside it
		// does not close it, so only the cancel button or a finished download dismisses it.
		dialogView = new Dialog(context, R.style.dialog);
		dialogView.setContentView(R.layout.down_item);
		dialogView.setCanceledOnTouchOutside(false);
		dialogView.show();

		// Views are bound first because init_data writes to downfileName.
		init_views();
		init_data();

		// The thread starts last so the item, its size and the views are ready before the first
		// progress message arrives.
		downLoadThread = new DownLoadThread();
		downLoadThread.start();

	}

	/**
	 * 初始化数据
	 */
	private void init_data() {
		downLoadFileItem = new DownLoadItem();
		downLoadFileItem.setDownFileUrl(downFileUrl);
		fileName = getFileNameByUrl(downLoadFileItem.getDownFileUrl());
		downLoadFileItem.setDownFileName(fileName);
		downLoadFileItem.setFileSdPath(downloadDir + fileName);

		try {
			// The size arrives as text, and anything after a decimal point is cut off before
			// parsing, e.g. "2048.75" becomes 2048; if parsing throws, the maximum is not set on
			// the item.
			String allN = DownloadUtil.getFileSize(downFileUrl);
			if (allN.indexOf(".") != -1) {
				allN = allN.split("\\.")[0];
			}
			downLoadFileItem.setTemp_downMaxValues(Integer.parseInt(allN));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		downfileName.setText("正在下载... 请稍等！");
	}

	/**
	 * 初始化视图控件
	 */
	private void init_views() {
		downfileName = (TextView) dialogView.findViewById(R.id.download_main_fileName);
		downProgress = (TextView) dialogView.findViewById(R.id.download_main_tvProgress);
		downRatio = (TextView) dialogView.findViewById(R.id.download_main_tvRatio);
		downProgressBar = (ProgressBar) dialogView.findViewById(R.id.download_main_progressBarlist);
		Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消：停下下载线程，之后的结果不再处理
				downLoadThread.interrupt();
				dialogView.dismiss();
			}
		});
	}

	/**
	 * 正在下载中
	 */
	private void downLoading(DownLoadItem downLoadItem) {
		// Progress is stored in bytes and shown in KB, while the maximum is used as is: with
		// 512000 bytes done and a maximum of 1000 the text reads 500KB/1000KB, and the ratio 0.5
		// is formatted as a percent with two decimals.
		downProgressBar.setMax((int) downLoadItem.getTemp_downMaxValues());
		downProgressBar.setProgress((int) downLoadItem.getTemp_downProgress() / 1024);
		downProgress.setText(downLoadItem.getTemp_downProgress() / 1024L + "KB" + "/" + downLoadItem.getTemp_downMaxValues() + "KB");
		String strRatio = percent(downLoadItem.getTemp_downProgress() / 1024L, downLoadItem.getTemp_downMaxValues());
		// When the formatted ratio has no percent sign, 0% is shown instead.
		if (!strRatio.contains("%")) {
			downRatio.setText("0%");
		} else {
			downRatio.setText(strRatio);
		}
	}

	/**
	 * 下载成功
	 */
	private void downLoadSuccess() {
		Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 下载失败
	 */
	private void downLoadFailed() {
		Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 下载中的进度计算
	 */
	private String percent(double current, double total) {

		double ratio = current / total;

		NumberFormat nf = NumberFormat.getPercentInstance();

		nf.setMinimumFractionDigits(2);

		return nf.format(ratio);

	}

	/**
	 * 从URL中获取下载文件名称
	 */
	public String getFileNameByUrl(String downFileUrl) {
		// Takes the text after the last slash, so .../apps/chat.apk gives chat.apk; with no slash
		// lastIndexOf returns -1 and the whole string is kept.
		int index = downFileUrl.lastIndexOf("/");
		return downFileUrl.substring(index + 1);
	}

	/**
	 * 覆盖安装
	 */
	public void installFile(String filePath) {
		System.out.println("安装地址：" + filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Opens the saved file as an Android package through a file URI; the cast below means the
		// context passed in must be an Activity.
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		((Activity) context).startActivityForResult(intent, 1);
	}

	/*---------------------------------------------------------------------------
	                                     线程模块
	---------------------------------------------------------------------------*/
	/**
	 * 线程实现类
	 */
	class DownLoadThread extends Thread {

		@Override
		public void run() {
			// 开始下载标识
			downLoadFileItem.setTemp_downLoading(true);
			// 通过handler实现UI主线程更新操作.
			Message message = myHandler.obtainMessage();
			// This first message is sent before the transfer begins, so the dialog shows the
			// item's starting state at once.
			message.what = DOWN_LOADING;
			message.obj = downLoadFileItem;
			message.sendToTarget();
			// 实现下载回调监听
			UpdateProgress updateProgress = new UpdateProgress(downLoadFileItem);
			// 开始下载
			boolean is_success = DownloadUtil.download(downLoadFileItem.getDownFileUrl(), downLoadFileItem.getFileSdPath(), updateProgress);
			// 更新下载标识并发送下载结果消息
			if (is_success) {
				// 当前文件下载完毕，更新下载标识
				downLoadFileItem.setTemp_downLoading(false);
				downLoadFileItem.setTemp_downSuccess(true);

				// 通过handler实现UI主线程更新操作.
				Message message2 = myHandler.obtainMessage();
				// No object is attached; the handler installs from downloadDir plus fileName.
				message2.what = DOWN_SUCCESS;
				message2.sendToTarget();

			} else {
				downLoadFileItem.setTemp_downLoading(false);
				downLoadFileItem.setTemp_downSuccess(false);

				// 通过handler实现UI主线程更新操作.
				Message message2 = myHandler.obtainMessage();
				message2.what = DOWN_FAILD;
				message2.sendToTarget();
			}

		}

	}

	/**
	 * 回调函数实现类：用于下载进度监听
	 */
	class UpdateProgress extends DownloadFileListener {

		DownLoadItem downLoadItem = null;

		/**
		 * 回调函数实现类的构造函数
		 */
		public UpdateProgress(DownLoadItem downLoadItem) {
			this.downLoadItem = downLoadItem;
		}

		/**
		 * 重写文件下载的抽象类方法
		 */
		@Override
		public void downLoadNotify(long currentNumber) {
			// Runs on the download thread: it records the byte count on the shared item and posts
			// that same item object, so the handler reads whatever count it holds when the message
			// is handled.
			super.downLoadNotify(currentNumber);
			// 设置已下载的大小值
			downLoadItem.setTemp_downProgress(currentNumber);
			// 通过handler实现UI主线程更新操作
			Message message = myHandler.obtainMessage();
			message.what = DOWN_LOADING;
			message.obj = downLoadItem;
			message.sendToTarget();
		}

	}

	/*---------------------------------------------------------------------------
	                                     线程模块- 下载状态定义
	---------------------------------------------------------------------------*/
	// 正在下载
	public static final int DOWN_LOADING = 1;

	// 下载失败
	public static final int DOWN_FAILD = 2;

	// 下载完成状态定义
	public static final int DOWN_SUCCESS = 3;

	/*---------------------------------------------------------------------------
	                                     线程模块- 详细实现
	---------------------------------------------------------------------------*/

	/**
	 * Handle类实现UI操作
	 * 
	 * @see Message
	 * @see Handler
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once cancel has dismissed the dialog, progress, failure and success messages are all
			// ignored, so a download that still finishes is neither announced nor installed.
			if (!dialogView.isShowing()) {
				return; // 下载已取消，不提示也不安装
			}
			switch (msg.what) {
			case DOWN_LOADING:
				DownLoadItem downLoadItem = (DownLoadItem) msg.obj;
				downLoading(downLoadItem);
				break;

			case DOWN_FAILD:
				downLoadFailed();
				break;

			case DOWN_SUCCESS:
				// The dialog is closed before the installer is opened.
				dialogView.dismiss();
				installFile(downloadDir + fileName);
				downLoadSuccess();
				break;
			}

		}

	};
}
