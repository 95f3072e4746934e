/*
 * Robolectric test of the account safety screen for the ready stub user. After logging in through
 * StubHost, it waits for the masked account data, then drives the gesture lock toggle, the push
 * toggle and the two password rows, checking what each one opens or stores.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;

import com.bririria.financeapp.ui.*;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.view.gesturepassword.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Account safety with the ready user (read-only): account data, toggles and rows. */
public class AccountSafetyTest extends ScreenTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void showsAccountAndDrivesTogglesAndRows() throws Exception {
        StubHost.login(ctx, StubServer.READY_PHONE, StubServer.READY_PASSWORD);
        ActivityController<AccountSafetyActivity> c = Robolectric.buildActivity(AccountSafetyActivity.class).setup();
        AccountSafetyActivity a = c.get();
        // The account data loads asynchronously, so the screen is polled until the masked account
        // appears before anything is asserted.
        StubHost.await(() -> "138****8000".equals(text(a, R.id.accountsafety_tv_zh)));
        assertEquals("138****8000", text(a, R.id.accountsafety_tv_zh));
        assertEquals("张晓明", text(a, R.id.accountsafety_tv_zsxm));
        String id = text(a, R.id.accountsafety_tv_sfzh);
        // The identity number keeps its 18 characters, with the middle replaced by asterisks.
        assertTrue(id, id.length() == 18 && id.startsWith("1101**********103"));
        assertNull("opened on resume", shadowOf(a).getNextStartedActivity());

        // gesture lock: off -> tap sets one; resume follows the stored state without opening anything
        a.findViewById(R.id.accountsafety_toggle_1).performClick();
        opened(a, SetGesturePasswordActivity.class);
        // Pausing and resuming makes the screen re-read the stored lock flag; no pattern was
        // saved, so nothing new opens.
        c.pause().resume(); // came back without setting a gesture: the toggle is off again
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.accountsafety_toggle_1).performClick();
        opened(a, SetGesturePasswordActivity.class);
        // Setting the stored flag directly makes the next resume treat the lock as on, so the
        // following tap opens the check in close mode.
        CacheUtils.setBoolean(ctx, "is_gesture", true);
        c.pause().resume();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.accountsafety_toggle_1).performClick();
        assertEquals("close", opened(a, GesturePasswordActivity.class).getStringExtra("gesture"));

        // push messages: on by default, a tap turns them off, another on again
        a.findViewById(R.id.accountsafety_toggle_2).performClick();
        // Each tap flips the stored flag, starting from its default of off.
        assertTrue(CacheUtils.getBoolean(ctx, "close_Jpush"));
        a.findViewById(R.id.accountsafety_toggle_2).performClick();
        assertFalse(CacheUtils.getBoolean(ctx, "close_Jpush"));

        a.findViewById(R.id.accountsafety_rl_czdlmm).performClick();
        opened(a, ResetLoginPasswordActivity.class);
        a.findViewById(R.id.accountsafety_rl_txmm).performClick();
        opened(a, ResetDealPasswordActivity.class);
    }
}
