/*
 * Plain stand-in for MobileSecurePayer of the LianLian Pay (连连支付) Android SDK, written for this
 * project; it is not the original and contacts no payment service. Like a billing stand-in it never
 * charges: every payAuth answers "not paid" (ret_code 1006, user cancelled), delivered the way the
 * SDK delivers its result: a Message with the caller's `what` and obj = the JSON result string,
 * posted to the caller's Handler. The result is read with BaseHelper.string2JSON (ret_code, ret_msg).
 */
package com.bririria.financeapp.pay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

	/** The answer to every payment: not paid. */
	static final String RESULT_NOT_PAID = "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付\"}";

	public MobileSecurePayer() {
	}

	/**
	 * Starts the (stand-in) certified payment for the server's order string. The result arrives later
	 * on handler as a Message with the given what and obj = RESULT_NOT_PAID.
	 *
	 * @return true: the request was accepted (the result comes through the handler)
	 */
	public boolean payAuth(String order, Handler handler, int what, Activity activity, boolean isTest) {
		handler.obtainMessage(what, RESULT_NOT_PAID).sendToTarget();
		return true;
	}
}
