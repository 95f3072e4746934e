/*
 * Sends the broadcast that a tapped notification produces, with a title and an alert text. It then
 * checks that the app starts JpushShowActivity, and that the screen built from that started intent
 * shows the alert in jpushshow_tv.
 */
package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bririria.financeapp.ui.JpushShowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** A tapped push notification opens the push message screen with its text. */
public class PushTest extends ScreenTestBase {

    @Test
    public void openedNotificationShowsItsText() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "系统通知")
                .putExtra(JPushInterface.EXTRA_ALERT, "您投资的月月盈已回款"));
        // Runs the main looper for 100 ms so that any work the receiver posts has run before the
        // started intent is read.
        StubHost.settle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JpushShowActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the intent the app started, so the text it shows comes through
        // the receiver's extras and not from the test.
        JpushShowActivity screen = Robolectric.buildActivity(JpushShowActivity.class, started).setup().get();
        assertEquals("您投资的月月盈已回款", text(screen, R.id.jpushshow_tv));
    }
}
