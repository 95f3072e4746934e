/*
 * Tests withdrawal on the withdrawal screen for a user who is logged in before each test. Each
 * test opens the screen, waits until the card list has rows, reads the available balance and
 * submits an amount with a trade password. One test walks through the refusals shown as toasts,
 * including an answer the app cannot parse. The other applies for 10 and checks the success dialog
 * and that the screen closes. It then checks that a newly opened screen shows the balance lowered
 * by exactly 10.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.*;

import com.bririria.financeapp.ui.GetMoneyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** Withdrawal by the ready user (the only tests that change the ready user's balance). */
public class WithdrawTest extends ScreenTestBase {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh login, so the shown balance comes from the server-side
        // account of this user.
        StubHost.login(RuntimeEnvironment.getApplication(), "13800138000", "abc123456");
    }

    /** Opens the withdrawal screen and waits for its cards; returns the shown available balance. */
    private static Activity open() {
        Activity screen = Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
        ListView cards = screen.findViewById(R.id.getmoney_lv_card);
        StubHost.await(() -> cards.getCount() > 0);
        return screen;
    }

    private static double balance(Activity screen) {
        // Strips thousands separators, turning 1,234.50 into 1234.50, before parsing.
        return Double.parseDouble(((TextView) screen.findViewById(R.id.getmoney_tv_yue1)).getText().toString()
                .replace(",", ""));
    }

    /** Fills amount and trade password and taps 申请提现. */
    private static void submit(Activity screen, String amount, String password) {
        ((EditText) screen.findViewById(R.id.getmoney_et1)).setText(amount);
        ((EditText) screen.findViewById(R.id.getmoney_et2)).setText(password);
        screen.findViewById(R.id.getmoney_tv_btm).performClick();
    }

    private static String refusal(Activity screen, String amount, String password) {
        // toastAfter returns the text of the toast shown after the submit.
        return toastAfter(() -> submit(screen, amount, password));
    }

    @Test
    public void refusals() throws Exception {
        Activity screen = open();
        // A lone space counts as an empty amount.
        assertEquals("金额不能为空", refusal(screen, " ", "123456"));
        assertEquals("交易密码不能为空", refusal(screen, "10", ""));
        // Rejected by the server, which holds a different trade password for this user.
        assertEquals("交易密码错误", refusal(screen, "10", "000000"));
        // From here the withdrawal call answers with HTML instead of JSON, and the app reports the
        // parse failure as 提现失败.
        answer("/security/gashdocash", "<html>error</html>");
        assertEquals("提现失败", refusal(screen, "10", "123456"));
        // After a failed request the submit button must be clickable again, or the user could not
        // retry.
        assertTrue("submit usable again", screen.findViewById(R.id.getmoney_tv_btm).isClickable());
    }

    @Test
    public void withdrawAppliesAndLowersBalance() {
        Activity screen = open();
        ListView cards = screen.findViewById(R.id.getmoney_lv_card);
        TextView card = cards.getAdapter().getView(0, null, cards).findViewById(R.id.item_getmoney_tv);
        assertEquals("中国工商银行(尾号5678)", card.getText().toString());
        double before = balance(screen);
        // The balance must exceed 10 so that the 10 withdrawal can pass the server's balance
        // check.
        assertTrue(before > 10);

        submit(screen, "10", "123456");
        Dialog applied = StubHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_repassword_msg) != null ? d : null;
        });
        assertNotNull("no applied dialog", applied);
        assertEquals("恭喜您!提现已申请.",
                ((TextView) applied.findViewById(R.id.dialog_repassword_msg)).getText().toString());
        applied.findViewById(R.id.dialog_repassword_tv2).performClick();
        assertTrue(screen.isFinishing());

        // A newly opened screen reloads the balance from the server. The 0.001 tolerance absorbs
        // double rounding.
        assertEquals(before - 10, balance(open()), 0.001);
    }
}
