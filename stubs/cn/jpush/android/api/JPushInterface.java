/*
 * Plain stand-in for JPushInterface of the JPush SDK (cn.jpush.android.api), written for this project;
 * it is not the original and connects to no push service. It has only the members the app calls. Nothing
 * registers here, so getRegistrationID is always empty, and there is no push to stop or resume: like
 * onResume/onPause, stopPush/resumePush do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Broadcast action sent when the user opens a notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Notification bundle key of the notification title. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** Notification bundle key of the notification text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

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
    }

    public static void resumePush(Context context) {
    }
}
