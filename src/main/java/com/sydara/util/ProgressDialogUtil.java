/*
 * Shows a spinner-style ProgressDialog on the stored Context, using the stored message or a
 * default text when none was given, and dismisses it later; each showDialog call creates a new
 * dialog.
 */
package com.sydara.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
	private String info;
	private Context context;
	private ProgressDialog dialog;

	public ProgressDialogUtil(Context context) {
		this.context = context;
	}

	public ProgressDialogUtil(Context context, String info) {
		this.context = context;
		this.info = info;
	}

	public void showDialog() {
		// 获取一个进度条
		dialog = new ProgressDialog(context);
		// 设置进度条风格，风格为旋转
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		if (info != null) {
			dialog.setMessage(info);
		} else {
			dialog.setMessage("请稍候...");
		}
		// 设置ProgressDialog 的进度条是否不明确
		dialog.setIndeterminate(false);
		// 显示ProgressDialog
		dialog.show();
	}

	/**
	 * Call only after showDialog, which creates the dialog this dismisses.
	 */
	public void dissmissDialog() {
		dialog.dismiss();
	}
}
