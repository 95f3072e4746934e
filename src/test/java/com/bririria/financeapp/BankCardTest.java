/*
 * Robolectric tests of the bank card list. One logs in the ready stub user and checks the single
 * certified card, its badge, the hint, and that tapping the card opens recharge. The other creates
 * a fresh user, sees the empty-list message, and follows the add button to certification without a
 * card id.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import com.bririria.financeapp.ui.*;

import org.junit.Test;
import org.robolectric.*;

/** My bank cards, their badges and hints, and the ways to add or use a card. */
public class BankCardTest extends ScreenTestBase {

    /**
     * Waits until the bottom bar is shown, which these tests treat as the card list having loaded.
     */
    private static Activity open() {
        Activity screen = Robolectric.buildActivity(MybankCardActivity.class).setup().get();
        View bottom = screen.findViewById(R.id.mybankcard_rl_btm);
        StubHost.await(bottom::isShown);
        return screen;
    }

    @Test
    public void readyUserSeesCertifiedCardThatLeadsToRecharge() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), "13800138000", "abc123456");
        Activity screen = open();
        LinearLayout cards = screen.findViewById(R.id.mybankcard_ll);
        assertEquals(1, cards.getChildCount());
        View card = cards.getChildAt(0);
        assertEquals("中国工商银行(6222 **** **** 5678)",
                ((TextView) card.findViewById(R.id.item_card_tv1)).getText().toString());
        ImageView badge = card.findViewById(R.id.item_card_iv1);
        // The badge is compared by the drawable resource it was created from, not by pixels.
        assertEquals(R.drawable.certified1wd, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals("提示：手机端仅支持已认证银行卡充值，点击银行卡进行充值 。", text(screen, R.id.mybankcard_ts_tv));
        assertFalse("adding a card stays open to a certified user",
                screen.findViewById(R.id.mybankcard_tv_btm).isClickable());

        card.performClick();
        opened(screen, RechargeActivity.class);
    }

    @Test
    public void newUserIsOfferedToAddACard() throws Exception {
        String phone = StubHost.newUser("abc123456");
        StubHost.login(RuntimeEnvironment.getApplication(), phone, "abc123456");
        Activity screen = open();
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.mybankcard_ll)).getChildCount());
        assertEquals(true, StubHost.visibleTexts(screen.getWindow().getDecorView()).contains("您还没有绑定银行卡"));

        screen.findViewById(R.id.mybankcard_tv_btm).performClick();
        // With no bankid extra, certification opens for a new card rather than an existing one.
        assertNull(opened(screen, SafetyCertificateAcitivity.class).getStringExtra("bankid"));
    }
}
