/*
 * Reads and writes string and boolean settings in one private preferences file. Every accessor
 * opens that file through getSp, so all callers share a single store.
 */
package com.bririria.financeapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存（SharedPreferences）
 */
public class CacheUtils {
	/**
	 * Changing this name points every accessor at a different file, leaving stored values such as
	 * the cached "sessionid" behind.
	 */
	private static final String NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	/** value为null时删除该key */
	public static void setString(Context context, String key, String value) {
		if (value == null) {
			// apply writes to disk asynchronously, but reads made straight afterwards already see
			// the change in memory.
			getSp(context).edit().remove(key).apply();
		} else {
			getSp(context).edit().putString(key, value).apply();
		}
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).apply();
	}
}
