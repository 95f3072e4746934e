package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.widget.*;

import com.bririria.financeapp.ui.*;

import java.io.IOException;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 11: real-name certification of a new user, reached from account safety, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        StubHost.server();
    }

    @Test
    public void certifiesAndAccountSafetyShowsTheName() throws Exception {
        StubHost.login(ctx, StubHost.newUser("abc123456"), "abc123456");
        ActivityController<AccountSafetyActivity> c = Robolectric.buildActivity(AccountSafetyActivity.class).setup();
        AccountSafetyActivity safety = c.get();
        StubHost.await(() -> "点击进行实名认证".equals(text(safety, R.id.accountsafety_tv_zsxm)));
        assertEquals("点击进行实名认证", text(safety, R.id.accountsafety_tv_sfzh));
        safety.findViewById(R.id.accountsafety_tv_zsxm).performClick();
        Intent next = shadowOf(safety).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());

        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class, next).setup().get();
        String id = validId();
        type(cert, "李晓华", id);
        cert.findViewById(R.id.certification_submit).performClick();
        awaitToast("实名认证成功");
        assertTrue(cert.isFinishing());

        c.pause().resume();
        StubHost.await(() -> "李晓华".equals(text(safety, R.id.accountsafety_tv_zsxm)));
        assertEquals("李晓华", text(safety, R.id.accountsafety_tv_zsxm));
        assertEquals(id.substring(0, 4) + "**********" + id.substring(14), text(safety, R.id.accountsafety_tv_sfzh));
    }

    @Test
    public void refusesEmptyFieldsAndInvalidId() throws Exception {
        StubHost.login(ctx, StubHost.newUser("abc123456"), "abc123456");
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        String id = validId();
        String[][] steps = {{"", "", "姓名不能为空"}, {"李晓华", "", "身份证号不能为空"},
            {"李晓华", id.substring(0, 17) + (id.charAt(17) == '1' ? "2" : "1"), "请输入正确的18位身份证号"}};
        for (String[] step : steps) {
            type(cert, step[0], step[1]);
            cert.findViewById(R.id.certification_submit).performClick();
            awaitToast(step[2]);
        }
        assertFalse(cert.isFinishing());
    }

    /** A fresh 18-character id: area, birth date, sequence and the ISO 7064 MOD 11-2 check character. */
    private static String validId() {
        long n = System.nanoTime();
        String first17 = String.format("110105%04d%02d%02d%03d", 1950 + n % 50, 1 + n / 50 % 12, 1 + n / 600 % 28,
                n / 16800 % 1000);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }

    private static void awaitToast(String text) {
        StubHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, String name, String id) {
        ((EditText) a.findViewById(R.id.certification_name)).setText(name);
        ((EditText) a.findViewById(R.id.certification_sfzh)).setText(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
