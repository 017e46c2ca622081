/*
 * Keeps one ProgressDialog per instance, created lazily, and shows it as a spinner with a message
 * taken from a string resource. Dismissing keeps the dialog object, so later show calls reuse it.
 */
package com.example.customview;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonAlertLoading {
	private ProgressDialog progDialog = null; // 进度条

	/**
	 * 显示则重新加载，不显示则加载。
	 */
	public void showProgressDialog(Context context, int strid,
			Boolean cancelabel) {
		// The dialog is created only once, with the first call's context; later calls reuse it
		// even when given a different context.
		if (progDialog == null) {
			progDialog = new ProgressDialog(context);
			System.out.println("销毁掉了吗");
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确 false 就是不设置为不明确
		progDialog.setCancelable(cancelabel);
		// 设置ProgressDialog 是否可以按退回按键取消
		String value = context.getResources().getString(strid);
		progDialog.setMessage(value);// 内容
		progDialog.show();

	}

	/**
	 * 关闭进度条
	 */
	public void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
}
