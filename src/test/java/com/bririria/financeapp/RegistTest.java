/*
 * Walks registration from the form, through the SMS code step, to the success dialog and both of
 * its buttons. It also checks the form's refusals in the order the form tests them: phone,
 * password, matching passwords, the agreement box, then the referrer on the server. The referrer
 * is a user just registered through StubHost, and the SMS code is read back from the server.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.widget.*;

import com.bririria.financeapp.ui.*;
import com.bririria.financeapp.utils.CacheUtils;

import java.time.Duration;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Registration (RegistActivity, RegistActivity2) and its rules. */
public class RegistTest extends ScreenTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void registersThroughSmsCodeToSuccessDialog() throws Exception {
        String referrer = StubHost.newUser("abc123456");
        String phone = String.format("15815815%03d", System.nanoTime() % 1000); // digits 3-7 stand at 0-4 too
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        fill(regist, phone, "abc123456", "abc123456", referrer);
        // One click ticks the agreement box, which must be ticked before the form opens the second
        // step.
        regist.findViewById(R.id.regist_check1).performClick();
        regist.findViewById(R.id.regist_tv1).performClick();
        Intent next = opened(regist, RegistActivity2.class);

        RegistActivity2 step2 = Robolectric.buildActivity(RegistActivity2.class, next).setup().get();
        // The second step hides five digits, so 15815815042 shows as 158*****042, while the toast
        // below hides four and reads 158****5042.
        assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), text(step2, R.id.regist2_phonenumber));
        TextView resend = step2.findViewById(R.id.regist2_getvf);
        assertEquals("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7), toastAfter(resend::performClick));
        // Right after sending, the button counts down from about 120 s, so its text holds a number
        // from 100 to 129 and it takes no taps.
        assertTrue(resend.getText().toString(), resend.getText().toString().matches("重新获取\\(1[012]\\ds\\)"));
        assertFalse(resend.isClickable());
        // Moving the main looper's clock on by 121 s runs the whole countdown, after which the
        // button reads its first text again and can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("获取验证码", resend.getText().toString());
        assertTrue(resend.isClickable());

        ((EditText) step2.findViewById(R.id.regist2_vf)).setText(StubHost.server().lastSms(phone));
        step2.findViewById(R.id.regist2_submit).performClick();
        Dialog done = StubHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_success_tv2) != null ? d : null;
        });
        assertNotNull("no success dialog", done);
        assertEquals("恭喜您,注册成功", ((TextView) done.findViewById(R.id.dialog_msg)).getText().toString());

        done.findViewById(R.id.dialog_success_tv2).performClick(); // 查看账户: My money tab
        opened(step2, MainActivity.class);
        // The dialog stores pageid 3, which MainActivity turns into its third tab.
        assertEquals("3", CacheUtils.getString(ctx, "pageid"));

        done.findViewById(R.id.dialog_success_tv1).performClick(); // 去实名认证
        opened(step2, SafetyCertificateAcitivity.class);
        // The real-name button also finishes the second step, so it is left off the back stack.
        assertTrue(step2.isFinishing());
    }

    @Test
    public void refusesEmptyFieldsMismatchUnreadAgreementAndUnknownReferrer() {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The phone is 15000000000 plus up to 999999999, so it always has 11 digits and begins
        // with 15.
        String phone = String.valueOf(15000000000L + System.nanoTime() % 1000000000L);
        assertToastOnSubmit(a, "请输入手机号");
        fill(a, phone, "", "", "");
        assertToastOnSubmit(a, "请输入密码");
        fill(a, phone, "abc123456", "abc123457", "");
        assertToastOnSubmit(a, "两次输入密码不同");
        fill(a, phone, "abc123456", "abc123456", "");
        a.findViewById(R.id.regist_check1).performClick();
        a.findViewById(R.id.regist_check1).performClick(); // read, then unread again
        assertToastOnSubmit(a, "请先阅读协议");
        a.findViewById(R.id.regist_check1).performClick();
        fill(a, phone, "abc123456", "abc123456", "13999999999");
        // Every local check now passes, so the toast comes from the server's answer about the
        // referrer, and no screen opens.
        assertEquals("推荐人不存在", toastAfter(a.findViewById(R.id.regist_tv1)::performClick));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void assertToastOnSubmit(Activity a, String message) {
        a.findViewById(R.id.regist_tv1).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void fill(Activity a, String phone, String password, String again, String referrer) {
        ((EditText) a.findViewById(R.id.regist_phone_num)).setText(phone);
        ((EditText) a.findViewById(R.id.regist_password)).setText(password);
        ((EditText) a.findViewById(R.id.regist_password_conf)).setText(again);
        ((EditText) a.findViewById(R.id.regist_recommend_people)).setText(referrer);
    }
}
