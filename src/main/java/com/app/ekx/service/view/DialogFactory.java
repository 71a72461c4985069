/*
 * Builds, but does not show, a dialog in the app's dialog style whose layout's text view carries
 * the given tip.
 */
package com.app.ekx.service.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.app.ekx.service.R;

public class DialogFactory {
	/** 请求中的等待框，由调用者显示和关闭 */
	public static Dialog creatRequestDialog(Context context, String tip) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_layout);
		((TextView) dialog.findViewById(R.id.tvLoad)).setText(tip);
		return dialog;
	}
}
