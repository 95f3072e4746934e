/*
 * Covers both password flows through their two-screen chains: the forgotten-password screens reset
 * a password by SMS code, and the reset screens change a logged-in user's password and send the
 * user back to login. Each step fills fields with type(), reads the code the stub server recorded
 * for the phone, follows the intent the first screen started into the second, and waits for the
 * done dialog with awaitDialog(). Success is proven against the server by logging in with the new
 * and the old password. Two more tests keep a cached session when no cookie arrives and check the
 * change screens' input rules.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;

import com.bririria.financeapp.ui.*;
import com.bririria.financeapp.utils.CacheUtils;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Forgotten password and changing the login password, with the change screens' rules. */
public class PasswordTest extends ScreenTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        String phone = StubHost.newUser("abc123456");
        ForgetPwActivity a = Robolectric.buildActivity(ForgetPwActivity.class).setup().get();
        // The code request must not go out before the screen has stored a session id in the cache.
        StubHost.await(() -> CacheUtils.getString(ctx, "sessionid") != null);
        type(a, R.id.forgetpw_phone_num, phone);
        assertEquals("验证码发送成功", toastAfter(a.findViewById(R.id.forgetpw_getvf)::performClick));
        type(a, R.id.forgetpw_vf, StubHost.server().lastSms(phone));
        a.findViewById(R.id.forgetpw_submit).performClick();
        Intent next = opened(a, ForgetPwActivity2.class);
        // The first screen finishes itself when handing over, so Back cannot return to the code
        // step.
        assertTrue(a.isFinishing());

        ForgetPwActivity2 b = Robolectric.buildActivity(ForgetPwActivity2.class, next).setup().get();
        type(b, R.id.forgetpw2_password, "new654321");
        type(b, R.id.forgetpw2_password_conf, "new654321");
        b.findViewById(R.id.forgetpw2_submit).performClick();
        awaitDialog().findViewById(R.id.dialog_repassword_tv2).performClick();
        assertTrue(b.isFinishing());
        assertTrue(StubHost.loggedIn(StubHost.login(ctx, phone, "new654321")));
        assertFalse(StubHost.loggedIn(StubHost.login(ctx, phone, "abc123456")));
    }

    @Test
    public void forgottenPasswordKeepsTheSessionWhenNoCookieArrives() throws Exception {
        // These injected answers bring no cookie, so the cached "kept" id must survive both
        // requests unchanged.
        answer("userbalance", "{}");
        answer("sendForgetCode", "{}");
        CacheUtils.setString(ctx, "sessionid", "kept");
        ForgetPwActivity a = Robolectric.buildActivity(ForgetPwActivity.class).setup().get();
        assertTrue("loading dialog dismissed", StubHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        type(a, R.id.forgetpw_phone_num, "13800138000");
        a.findViewById(R.id.forgetpw_getvf).performClick();
        StubHost.settle(500);
        assertEquals("kept", CacheUtils.getString(ctx, "sessionid"));
    }

    @Test
    public void loginPasswordIsChangedAndLoginAskedAgain() throws Exception {
        String phone = StubHost.newUser("abc123456");
        String session = StubHost.login(ctx, phone, "abc123456");
        ResetLoginPasswordActivity a = Robolectric.buildActivity(ResetLoginPasswordActivity.class).setup().get();
        // The number shows its first three digits, five stars and everything from index 8; for
        // 13812345678 that is 138*****678.
        assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), text(a, R.id.resetloginpw_phonenumber));
        // The toast masks four digits instead: first three, four stars, last four, e.g.
        // 138****5678.
        assertEquals("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7),
                toastAfter(a.findViewById(R.id.resetloginpw_getvf)::performClick));
        type(a, R.id.resetloginpw_vf, StubHost.server().lastSms(phone));
        a.findViewById(R.id.resetloginpw_submit).performClick();
        Intent next = opened(a, ResetLoginPasswordActivity2.class);

        ResetLoginPasswordActivity2 b = Robolectric.buildActivity(ResetLoginPasswordActivity2.class, next).setup().get();
        // These two fields take the new password and its repeat, whatever their ids suggest.
        type(b, R.id.resetloginpw2_phone_num, "new654321");
        type(b, R.id.resetloginpw2_vf, "new654321");
        b.findViewById(R.id.resetloginpw2_submit).performClick();
        Dialog done = awaitDialog();
        assertEquals("密码修改成功!请重新登录.",
                ((TextView) done.findViewById(R.id.dialog_repassword_msg)).getText().toString());
        done.findViewById(R.id.dialog_repassword_tv2).performClick();
        opened(b, LoginActivity.class);
        // Confirming clears the cached session and finishes both change screens, so Back cannot
        // show them.
        assertNull(CacheUtils.getString(ctx, "sessionid"));
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(StubHost.loggedIn(session));
        assertTrue(StubHost.loggedIn(StubHost.login(ctx, phone, "new654321")));
    }

    @Test
    public void changeScreensRefuseEmptyAndMismatchedInput() {
        ResetLoginPasswordActivity a = Robolectric.buildActivity(ResetLoginPasswordActivity.class).setup().get();
        // An empty code is refused before any next screen is started.
        a.findViewById(R.id.resetloginpw_submit).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ResetLoginPasswordActivity2 b = Robolectric.buildActivity(ResetLoginPasswordActivity2.class).setup().get();
        // Each step is password, confirmation and expected toast: both empty, confirmation empty,
        // then two values differing only in the last digit.
        String[][] steps = {{"", "", "密码不能为空"}, {"new654321", "", "确认密码不能为空"}, {"new654321", "new654322", "两次输入不一样"}};
        // Both fields are overwritten each step, so every check sees only that step's input.
        for (String[] step : steps) {
            type(b, R.id.resetloginpw2_phone_num, step[0]);
            type(b, R.id.resetloginpw2_vf, step[1]);
            b.findViewById(R.id.resetloginpw2_submit).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Replaces the EditText's contents, which runs its text watchers as typing would.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The password-done dialog, once shown. */
    private static Dialog awaitDialog() {
        // The latest dialog counts only if it is showing and has the repassword button, so a
        // loading dialog shown in between is skipped; until then await gets null.
        Dialog done = StubHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_repassword_tv2) != null ? d : null;
        });
        assertNotNull("no done dialog", done);
        return done;
    }
}
