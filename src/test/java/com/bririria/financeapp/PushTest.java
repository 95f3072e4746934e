package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.bririria.financeapp.ui.JpushShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** Job 29: the push message screen shows the alert text it is opened with. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void start() throws Exception {
        StubHost.server();
    }

    @Test
    public void showsTheAlertText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JpushShowActivity.class)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "系统通知")
                .putExtra(JPushInterface.EXTRA_ALERT, "您投资的月月盈已回款");
        JpushShowActivity screen = Robolectric.buildActivity(JpushShowActivity.class, intent).setup().get();
        assertEquals("您投资的月月盈已回款", ((TextView) screen.findViewById(R.id.jpushshow_tv)).getText().toString());
    }
}
