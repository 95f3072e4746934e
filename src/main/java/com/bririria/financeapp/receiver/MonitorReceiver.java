/*
 * Reacts to broadcasts only while the cached isActive flag is true. When the screen turns on and
 * the cached is_gesture flag is also true, it opens GesturePasswordActivity with the extra
 * gesture=front. Every other action does nothing.
 */
package com.bririria.financeapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.view.gesturepassword.GesturePasswordActivity;

public class MonitorReceiver extends BroadcastReceiver {
	private static final String TAG = "MonitorReceiver";
	private Context context;

	@Override
		public void onReceive(Context context, Intent intent) {
		this.context = context;
		if(CacheUtils.getBoolean(context,"isActive")){
			String action=intent.getAction();
			if(Intent.ACTION_SCREEN_ON.equals(action)){
				/*wake screen*/
				boolean is_gesture=CacheUtils.getBoolean(context,"is_gesture",false);
				if(is_gesture){
					Intent intent1=new Intent(context,GesturePasswordActivity .class);
					// Starting an activity from a receiver's Context, which is not an Activity,
					// needs a new task.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.putExtra("gesture","front");
					context.startActivity(intent1);
				}
			}
		}
	}

}
