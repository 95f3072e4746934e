/*
 * Plain stand-in for JPushInterface of the JPush SDK (cn.jpush.android.api), written for this project;
 * it is not the original and connects to no push service. It has only the members the app calls, plus
 * isPushStopped (a member of the original API) so the stopped state can be observed. Nothing
 * registers here, so getRegistrationID is always empty. stopPush/resumePush keep the stopped state in
 * the app's SharedPreferences, as the original keeps it across restarts.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Notification bundle key of the notification title. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** Notification bundle key of the notification text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_STOPPED = "push_stopped";

    private JPushInterface() {
    }

    /** No registration exists here: always "". */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /** Statistics hook of the original; nothing to do here. */
    public static void onResume(Context context) {
    }

    /** Statistics hook of the original; nothing to do here. */
    public static void onPause(Context context) {
    }

    public static void stopPush(Context context) {
        setStopped(context, true);
    }

    public static void resumePush(Context context) {
        setStopped(context, false);
    }

    /** True after stopPush until resumePush. */
    public static boolean isPushStopped(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, false);
    }

    private static void setStopped(Context context, boolean stopped) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, stopped).apply();
    }
}
