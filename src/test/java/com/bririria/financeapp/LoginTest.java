/*
 * Drives the login screen against StubHost's server. Each screen loads a captcha image tied to a
 * session kept in its private mSessionId, and the server tells the test the code for that session,
 * so tests can log in or enter a wrong code on purpose. The package-visible open, session, captcha
 * and fill let GestureLockTest log in from the lock screen.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.bririria.financeapp.ui.*;
import com.bririria.financeapp.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The login screen: captcha, empty fields, wrong captcha or password, success. */
public class LoginTest extends ScreenTestBase {
    private static final String FRIEND = "13800138001";
    private static final String PASSWORD = "abc123456";

    @Test
    public void emptyFieldsWrongCaptchaWrongPassword() throws Exception {
        LoginActivity login = open(new Intent());
        // Each empty field is refused with its own toast; the password of one space shows the
        // check trims.
        assertEquals("请输入用户名", submit(login, "", PASSWORD, "abcd"));
        assertEquals("请输入密码", submit(login, FRIEND, " ", "abcd"));
        assertEquals("请输入验证码", submit(login, FRIEND, PASSWORD, ""));

        String session = session(login);
        // Picks a code sure to differ from the real one, whatever case the captcha uses.
        assertEquals("验证码错误", submit(login, FRIEND, PASSWORD, captcha(login).equalsIgnoreCase("zzzz") ? "yyyy" : "zzzz"));
        // A wrong captcha must load a new captcha session.
        assertTrue("a new captcha", StubHost.await(() -> !session.equals(session(login))));
        StubHost.settle(200);
        // Uses the new session's code, so only the password is wrong.
        assertEquals("用户名或密码错误", submit(login, FRIEND, "wrong-pass", captcha(login)));
        assertFalse(login.isFinishing());
        // A failed login stores no session.
        assertNull(CacheUtils.getString(login, "sessionid"));
    }

    @Test
    public void successReturns200OrOpensTheProduct() throws Exception {
        String phone = StubHost.newUser(PASSWORD);
        LoginActivity login = open(new Intent());
        fill(login, phone, PASSWORD, captcha(login));
        assertTrue(StubHost.await(login::isFinishing));
        // Opened without a product, a successful login finishes with result code 200.
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals("session kept", session(login), CacheUtils.getString(login, "sessionid"));

        // The device info upload is answered with HTML, so login must fail with 登录失败, load a new
        // captcha and stay open. answerAsServer afterwards restores normal answers for the rest of
        // the test.
        answer("uploaddeviceinfo", "<html>error</html>");
        LoginActivity broken = open(new Intent());
        String before = session(broken), code = captcha(broken);
        assertEquals("登录失败", toastAfter(() -> fill(broken, phone, PASSWORD, code)));
        assertTrue("a new captcha", StubHost.await(() -> !before.equals(session(broken))));
        assertFalse(broken.isFinishing());
        answerAsServer();

        // Opened with a product id and type, a successful login goes on to that product's detail
        // and passes both extras along.
        LoginActivity fromProduct = open(new Intent().putExtra("id", "1003").putExtra("productType", "0"));
        fill(fromProduct, phone, PASSWORD, captcha(fromProduct));
        Intent next = opened(fromProduct, InvestDetail2Activity.class);
        assertEquals("1003", next.getStringExtra("id"));
        assertEquals("0", next.getStringExtra("productType"));
    }

    /** Opens the login screen and waits for its captcha image. */
    static LoginActivity open(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The captcha loads asynchronously; waiting for its image means mSessionId is set before
        // captcha reads it.
        assertTrue("captcha image", StubHost.await(
                () -> ((ImageView) login.findViewById(R.id.login_validate2)).getDrawable() != null));
        return login;
    }

    /** The captcha session the screen keeps (its private field). */
    static String session(LoginActivity login) {
        // Read by reflection, so renaming mSessionId breaks these tests.
        return ReflectionHelpers.getField(login, "mSessionId");
    }

    static String captcha(LoginActivity login) throws Exception {
        // The server maps each captcha session to its code, which lets the tests type the right
        // one.
        return StubHost.server().captchaOf(session(login));
    }

    /** Fills the three fields and taps login. */
    static void fill(LoginActivity login, String name, String password, String code) {
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_vfcode)).setText(code);
        login.findViewById(R.id.login_tv1).performClick();
    }

    private static String submit(LoginActivity login, String name, String password, String code) {
        return toastAfter(() -> fill(login, name, password, code));
    }
}
