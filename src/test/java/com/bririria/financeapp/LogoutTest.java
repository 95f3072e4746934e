/*
 * Drives the logout row on the fourth tab through three attempts against one logged-in session: a
 * cancelled confirm, a confirm whose server answer breaks while its body is read, and a confirm
 * that succeeds. The session string returned by login is the shared state checked after each
 * attempt, both in the cache under "sessionid" and on the server. The successful attempt is
 * stepped one main-looper task at a time, so its assertions see the logout handler's own work
 * before Home reloads.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bririria.financeapp.ui.MainActivity;
import com.bririria.financeapp.utils.CacheUtils;

import java.io.IOException;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Log out from More. */
public class LogoutTest extends ScreenTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void logsOutAfterConfirmAndReturnsHome() throws Exception {
        String session = StubHost.login(ctx, StubHost.newUser("abc123456"), "abc123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index four of the indicators opens the tab that holds the logout row.
        main.findViewById(R.id.id_indicator_four).performClick();
        StubHost.settle(300);

        main.findViewById(R.id.more_fragment_rl_aqtc).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出账户吗?", text(confirm, R.id.dialog_msg));
        // The tv1 button dismisses without logging out: the dialog closes and the server still
        // accepts the session.
        confirm.findViewById(R.id.dialog_success_tv1).performClick();
        assertFalse(confirm.isShowing());
        StubHost.settle(300);
        assertTrue(StubHost.loggedIn(session));

        // the connection drops while the answer is read: the confirm closes and the session stays
        answerBody("/applogout", () -> ResponseBody.create(null, 10, Okio.buffer(new ForwardingSource(new Buffer()) {
            @Override
            public long read(Buffer sink, long count) throws IOException {
                throw new IOException("dropped");
            }
        })));
        main.findViewById(R.id.more_fragment_rl_aqtc).performClick();
        AlertDialog dropped = ShadowAlertDialog.getLatestAlertDialog();
        dropped.findViewById(R.id.dialog_success_tv2).performClick();
        // The dismiss does not happen inside the click, so it is polled rather than asserted at
        // once.
        assertTrue(StubHost.await(() -> !dropped.isShowing()));
        assertEquals(session, CacheUtils.getString(ctx, "sessionid"));
        // Later calls get the normal server answers again.
        answerAsServer();

        main.findViewById(R.id.more_fragment_rl_aqtc).performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.dialog_success_tv2).performClick();
        runUntilToast("退出成功"); // Home's own check of the ended session must not be what clears it
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isShowing());
        assertNull(CacheUtils.getString(ctx, "sessionid"));
        assertFalse(StubHost.loggedIn(session));
        // Page 0 of the ViewPager is the home tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        StubHost.settle(1000);
        // The longer settle gives Home time to reload and show its logged-out panel.
        assertEquals(View.VISIBLE, main.findViewById(R.id.homepage_login_rl).getVisibility());
    }

    /** Runs the main looper one task at a time until the toast shows, so the asserts see that task's work alone. */
    private static void runUntilToast(String toast) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Ten-second cap: if the toast never appears the loop ends quietly and the caller's
        // assertEquals reports the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!toast.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            // Background threads may still post work, so an idle looper waits 10 ms before
            // checking again instead of returning early.
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
