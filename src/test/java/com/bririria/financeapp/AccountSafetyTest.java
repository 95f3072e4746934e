package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bririria.financeapp.ui.*;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.view.gesturepassword.*;

import java.io.IOException;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Job 10: account safety with the ready user (read-only): account data, toggles and rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafetyTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        StubHost.server();
    }

    @Test
    public void showsAccountAndDrivesTogglesAndRows() throws Exception {
        StubHost.login(ctx, StubServer.READY_PHONE, StubServer.READY_PASSWORD);
        ActivityController<AccountSafetyActivity> c = Robolectric.buildActivity(AccountSafetyActivity.class).setup();
        AccountSafetyActivity a = c.get();
        StubHost.await(() -> "138****8000".equals(text(a, R.id.accountsafety_tv_zh)));
        assertEquals("138****8000", text(a, R.id.accountsafety_tv_zh));
        assertEquals("张晓明", text(a, R.id.accountsafety_tv_zsxm));
        String id = text(a, R.id.accountsafety_tv_sfzh);
        assertTrue(id, id.length() == 18 && id.startsWith("1101**********103"));
        assertNull("opened on resume", shadowOf(a).getNextStartedActivity());

        // gesture lock: off -> tap sets one; resume follows the stored state without opening anything
        a.findViewById(R.id.accountsafety_toggle_1).performClick();
        assertEquals(SetGesturePasswordActivity.class.getName(), started(a));
        c.pause().resume(); // came back without setting a gesture: the toggle is off again
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.accountsafety_toggle_1).performClick();
        assertEquals(SetGesturePasswordActivity.class.getName(), started(a));
        CacheUtils.setBoolean(ctx, "is_gesture", true);
        c.pause().resume();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.accountsafety_toggle_1).performClick();
        Intent close = shadowOf(a).getNextStartedActivity();
        assertEquals(GesturePasswordActivity.class.getName(), close.getComponent().getClassName());
        assertEquals("close", close.getStringExtra("gesture"));

        // push messages: on by default, a tap stops push, another resumes it
        a.findViewById(R.id.accountsafety_toggle_2).performClick();
        assertTrue(JPushInterface.isPushStopped(ctx));
        assertTrue(CacheUtils.getBoolean(ctx, "close_Jpush"));
        a.findViewById(R.id.accountsafety_toggle_2).performClick();
        assertFalse(JPushInterface.isPushStopped(ctx));
        assertFalse(CacheUtils.getBoolean(ctx, "close_Jpush"));

        a.findViewById(R.id.accountsafety_rl_czdlmm).performClick();
        assertEquals(ResetLoginPasswordActivity.class.getName(), started(a));
        a.findViewById(R.id.accountsafety_rl_txmm).performClick();
        assertEquals(ResetDealPasswordActivity.class.getName(), started(a));
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
