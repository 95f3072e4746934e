/*
 * Singleton that shows a dialog whose entire content is a given view, sized in dp, and remembers
 * the most recent one so that dismiss can close it from anywhere. Only the last dialog created is
 * tracked; earlier ones can no longer be reached through dismiss.
 */
package com.bririria.financeapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义布局弹窗（单例，记住最后显示的弹窗）
 */
public class DialogUtil {
	private static DialogUtil sInstance;
	private Dialog mDialog;

	private DialogUtil() {
	}

	public static synchronized DialogUtil getInstance() {
		if (sInstance == null) {
			sInstance = new DialogUtil();
		}
		return sInstance;
	}

	/**
	 * 创建并显示以view为全部内容的弹窗，宽高单位dp
	 */
	public Dialog creatAlertDialog(Context context, View view, int width, int height) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// Both sizes are converted to pixels; for example, 280 dp at density 2 becomes 560 px.
			lp.width = DensityUtil.dip2px(context, width);
			lp.height = DensityUtil.dip2px(context, height);
			window.setAttributes(lp);
		}
		mDialog = dialog;
		return dialog;
	}

	public void dismiss() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
