/*
 * Lazily created singleton that builds device description strings from Build fields and the
 * telephony service. It keeps the application context, so an activity passed to getInstance is not
 * retained. getDeviceMsg gives a comma-joined summary. getDeviceMsg2 gives key:value pairs joined
 * by semicolons and also carries the IMEI.
 */
package com.bririria.financeapp.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息（单例）
 */
public class DeviceUtil {
	private static DeviceUtil sInstance;
	private Context mContext;

	private DeviceUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DeviceUtil getInstance(Context context) {
		// Synchronizing on the class keeps two threads from each creating their own instance.
		if (sInstance == null) {
			sInstance = new DeviceUtil(context);
		}
		return sInstance;
	}

	private TelephonyManager getTm() {
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** IMEI，无权限或无电话功能时返回"" */
	@SuppressWarnings("deprecation")
	public String getImei() {
		// Without the phone-state permission, or on a device without telephony, this call throws
		// or returns null; each of those cases yields an empty string instead.
		try {
			TelephonyManager tm = getTm();
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		} catch (UnsupportedOperationException e) {
			return "";
		}
	}

	/** 系统版本号，如 "7.1.1" */
	public String getVersion_Release() {
		return Build.VERSION.RELEASE;
	}

	private String getOperatorName() {
		TelephonyManager tm = getTm();
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/** 设备信息（意见反馈用） */
	public String getDeviceMsg() {
		return Build.MANUFACTURER + " " + Build.MODEL
				+ ",Android " + Build.VERSION.RELEASE
				+ ",SDK " + Build.VERSION.SDK_INT
				+ "," + getOperatorName();
	}

	/** 设备信息（登录时上传） */
	public String getDeviceMsg2() {
		return "brand:" + Build.BRAND
				+ ";manufacturer:" + Build.MANUFACTURER
				+ ";model:" + Build.MODEL
				+ ";release:" + Build.VERSION.RELEASE
				+ ";sdk:" + Build.VERSION.SDK_INT
				+ ";imei:" + getImei()
				+ ";operator:" + getOperatorName();
	}
}
