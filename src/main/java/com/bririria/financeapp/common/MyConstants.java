/*
 * Holds shared int codes and string keys as static final literals, which Java treats as
 * compile-time constants and copies into each class that uses them. Changing a value here
 * therefore needs every caller to be recompiled, or the callers keep using the old value.
 */
package com.bririria.financeapp.common;

/**
 * 系统常量
 * 
 * 
 */
public class MyConstants {

	// 请求码
	public static final int MYMONEY_REQUESTCODE = 111;
	// 返回码
	public static final int SUCCESS_RESULTCODE = 200;
	public static final int FAIL_RESULTCODE = 222;

	/**
	 * 判断登陆是否在详情界面
	 */
	public static final String DETAIL_LOGIN = "detail_login";

	// 存session
	public static final String SESSION = "sessionid";
	public static final String PHONE_NUMBER = "phonenumber";
	public static final String IS_ACTIVE = "isActive";
	public static final String BANKID = "bankid";
	public static final String BANKNAME = "bankName";
	public static final String AVABALANCE = "avabalance";
	public static final String TOKEN = "token";
	public static final String PAGEID = "pageid";
	public static final String CURRENT_TIME = "current_time";
	public static final String GESTURE = "gesture";

	public static final String IS_FGSSPS = "is_fgssps";

	public static final String PRODUCT_TYPE = "product_type";

	public static final String IS_GESTURE = "is_gesture";
	public static final String IS_GESTURE_PW_WR = "is_gesture_pw_wr";

	/**
	 * Key strings are compared exactly, case included, so a value written under one key is found
	 * only by the identical string; this one keeps its mixed case, five_times_Gesture.
	 */
	public static final String FIVE_TIMES_GESTURE = "five_times_Gesture";

	/**
	 * 关闭推送
	 */
	public static final String CLOSE_JPUSH = "close_Jpush";
	/**
	 * 推送注册的registrationID
	 */
	public static final String REGISTRATION_ID = "qtzxRegistrationID";
}
