/*
 * Static helpers for the payment flow: lenient JSON parsing that never throws, and an alert dialog
 * with a single confirm button.
 */
package com.bririria.financeapp.pay;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连连支付辅助方法
 */
public class BaseHelper {
	/** 字符串转JSON，null或格式错误时返回空JSONObject */
	public static JSONObject string2JSON(String str) {
		if (str == null) {
			return new JSONObject();
		}
		try {
			// A malformed string such as "{abc" lands in the catch, so callers always get an
			// object back rather than an exception.
			return new JSONObject(str);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public static void showDialog(Context context, String title, String message, int iconId) {
		new AlertDialog.Builder(context)
				.setIcon(iconId)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}
}
