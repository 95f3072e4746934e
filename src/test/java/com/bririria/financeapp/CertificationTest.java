/*
 * Robolectric tests of real-name certification with fresh stub users. The first reaches the screen
 * from account safety, submits a valid name and id, and checks that account safety shows the name
 * and masked id after a resume. The second walks through the empty-field and bad-id toasts. The
 * third checks that empty or non-JSON answers close the loading dialog and leave the screen open.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.widget.*;

import com.bririria.financeapp.ui.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Real-name certification of a new user, reached from account safety, and its rules. */
public class CertificationTest extends ScreenTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void certifiesAndAccountSafetyShowsTheName() throws Exception {
        StubHost.login(ctx, StubHost.newUser("abc123456"), "abc123456");
        ActivityController<AccountSafetyActivity> c = Robolectric.buildActivity(AccountSafetyActivity.class).setup();
        AccountSafetyActivity safety = c.get();
        // Until the user is certified, both the name field and the id field show the prompt text.
        StubHost.await(() -> "点击进行实名认证".equals(text(safety, R.id.accountsafety_tv_zsxm)));
        assertEquals("点击进行实名认证", text(safety, R.id.accountsafety_tv_sfzh));
        safety.findViewById(R.id.accountsafety_tv_zsxm).performClick();
        Intent next = opened(safety, CertificationActivity.class);

        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class, next).setup().get();
        String id = validId();
        type(cert, "李晓华", id);
        assertEquals("实名认证成功", toastAfter(cert.findViewById(R.id.certification_submit)::performClick));
        assertTrue(cert.isFinishing());

        // Pausing and resuming is what makes account safety load the updated data.
        c.pause().resume();
        StubHost.await(() -> "李晓华".equals(text(safety, R.id.accountsafety_tv_zsxm)));
        assertEquals("李晓华", text(safety, R.id.accountsafety_tv_zsxm));
        // The mask keeps 4 leading and 4 trailing characters with 10 asterisks between them, 18
        // characters in all.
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
            assertEquals(step[2], toastAfter(cert.findViewById(R.id.certification_submit)::performClick));
        }
        // None of the refused submits may close the screen.
        assertFalse(cert.isFinishing());
    }

    @Test
    public void emptyOrNonJsonAnswerLeavesTheScreenOpen() throws Exception {
        StubHost.login(ctx, "13800138000", "abc123456");
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        type(cert, "李晓华", validId());
        for (String body : new String[] {"", "<html>error</html>"}) {
            answer("realnameauth", body);
            cert.findViewById(R.id.certification_submit).performClick();
            // Each attempt waits for the loading dialog to close before checking that the screen
            // stayed open.
            assertTrue(StubHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
            assertFalse(cert.isFinishing());
        }
    }

    private static void type(Activity a, String name, String id) {
        ((EditText) a.findViewById(R.id.certification_name)).setText(name);
        ((EditText) a.findViewById(R.id.certification_sfzh)).setText(id);
    }
}
