/*
 * Builds a loading dialog that neither the back key nor a tap outside can close, so the caller
 * must dismiss it when its work ends.
 */
package com.bririria.financeapp.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框（不显示，由调用者show/dismiss）
 */
public class DialogHelper {
	public static Dialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
