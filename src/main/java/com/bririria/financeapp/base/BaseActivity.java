/*
 * Keeps a persisted isActive flag, shared through CacheUtils with BaseFragmentActivity, to detect
 * a return from the background. onStop clears the flag once the app's process no longer reports
 * foreground importance. The next onResume, finding the flag false while is_gesture is true, opens
 * GesturePasswordActivity with the extra gesture=front, then sets the flag true again. Subclasses
 * that override these callbacks must call super, or the flag goes stale.
 */
package com.bririria.financeapp.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.view.gesturepassword.GesturePasswordActivity;

import java.util.List;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The flag outlives stops during which the process still reports foreground, so it is
        // cleared only when the check below fails.
        if(!isAppOnForeground()) {
            CacheUtils.setBoolean(this, "isActive", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be read before the write at the end of this method; reversing the order would make
        // the check always see true and never prompt.
        boolean is_active=CacheUtils.getBoolean(this, "isActive");
        if(!is_active&&CacheUtils.getBoolean(this, "is_gesture", false)){
            Intent gesture_intent=new Intent(this,GesturePasswordActivity.class);
            gesture_intent.putExtra("gesture","front");
            startActivity(gesture_intent);
        }
        CacheUtils.setBoolean(this, "isActive", true);
    }

    /**
     * 判断应用是否处于前台状态
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
}
