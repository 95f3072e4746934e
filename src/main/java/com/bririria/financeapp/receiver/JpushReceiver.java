/*
 * Turns a tapped push notification into an activity launch: the notification-opened broadcast is
 * forwarded, extras included, to JpushShowActivity, and every other broadcast is ignored.
 */
package com.bririria.financeapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.bririria.financeapp.ui.JpushShowActivity;

public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The push service broadcasts this when the user taps one of its notifications.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent intent1 = new Intent(context, JpushShowActivity.class);
			// The broadcast's extras hold the notification's title and text.
			intent1.putExtras(intent.getExtras());
			// A receiver's context is not an activity, so starting an activity from it needs a new
			// task.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
		}
	}

}
