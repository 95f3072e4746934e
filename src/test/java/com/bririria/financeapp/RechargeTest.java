/*
 * Drives the recharge button on the My money tab for three users. A fresh user is sent to
 * MybankCardActivity, a session logged out on the server is sent to login, and the ready user
 * 13800138000 reaches RechargeActivity. On that screen the test checks the card, the balance
 * carried over from My money, the refusal of an empty amount and the dialog the payment step
 * answers with.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bririria.financeapp.ui.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recharge from My money (card check), the recharge screen and the payment stand-in's answer. */
public class RechargeTest extends ScreenTestBase {

    /** Taps 充值 on My money; returns the intent of the screen the app opened. */
    private static Intent tapRecharge(Activity main, Class<?> expected) {
        main.findViewById(R.id.mymoney_bt_recharge).performClick();
        return opened(main, expected);
    }

    /**
     * Builds MainActivity, selects the third indicator and waits until the available balance view
     * is shown and filled, so the balance request has answered before any tap.
     */
    private static Activity myMoney() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_indicator_three).performClick();
        TextView balance = main.findViewById(R.id.mymoney_canuse_tv2);
        StubHost.await(() -> balance.isShown() && balance.getText().length() > 0);
        return main;
    }

    @Test
    public void cardCheckSendsNewUserToCardsAndExpiredSessionToLogin() throws Exception {
        String phone = StubHost.newUser("abc123456");
        String session = StubHost.login(RuntimeEnvironment.getApplication(), phone, "abc123456");
        Activity main = myMoney();

        tapRecharge(main, MybankCardActivity.class);

        // The session is logged out on the server while the app still stores it, so the same tap
        // must now lead to LoginActivity.
        StubHost.post("/applogout", "sessionId=" + session);
        tapRecharge(main, LoginActivity.class);
    }

    @Test
    public void readyUserSeesCardAndBalanceAndPaymentAnswer() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), "13800138000", "abc123456");
        Activity main = myMoney();
        TextView canUse = main.findViewById(R.id.mymoney_canuse_tv2);
        // Waits until the balance reads something other than 0.00 and keeps that text; await gives
        // back null after 10 s if it never changes.
        String shown = StubHost.await(() -> "0.00".contentEquals(canUse.getText()) ? null : canUse.getText().toString());
        Intent next = tapRecharge(main, RechargeActivity.class);
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
        TextView card = recharge.findViewById(R.id.recharge_tv_yhk);
        StubHost.await(() -> card.getText().length() > 0);
        assertEquals("中国工商银行(尾号5678)", card.getText().toString());
        TextView balance = recharge.findViewById(R.id.recharge_tv_yue1);
        // Commas are removed before comparing, so 1,234.56 on My money matches 1234.56 on the
        // recharge screen.
        assertEquals(shown.replace(",", ""), balance.getText().toString());

        assertEquals("请输入正确的充值金额", toastAfter(recharge.findViewById(R.id.recharge_tv_qrcz)::performClick));
        ((EditText) recharge.findViewById(R.id.recharge_et1)).setText("100");
        recharge.findViewById(R.id.recharge_tv_qrcz).performClick();
        // Only an alert dialog that is showing and carries that title counts, so an older dialog
        // left from earlier cannot end the wait.
        AlertDialog answer = StubHost.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && "提示".contentEquals(shadowOf(d).getTitle()) ? d : null;
        });
        assertNotNull("no answer from the payment shown", answer);
        assertEquals("用户中途取消支付，交易状态码:1006", shadowOf(answer).getMessage().toString());
    }
}
