/*
 * Robolectric tests of bank card certification against the stub server. setUp creates a fresh
 * user, logs it in, and real-name certifies it by a direct post, so the certification screen has a
 * masked owner name to show. The first test binds a new card through three server-filled pickers
 * and a trade password, then finds the card pending in the list. The second checks that the
 * loading dialog closes when loads fail or return empty data. The third binds a card by direct
 * post and certifies it from the list. Both payment flows end in the same cancelled-payment
 * dialog.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.bririria.financeapp.ui.MybankCardActivity;
import com.bririria.financeapp.ui.SafetyCertificateAcitivity;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Card certification for a new user (pickers, trade password) and for a bound card, up to the payment's answer. */
public class CardCertificationTest extends ScreenTestBase {

    private static final Random RANDOM = new Random();
    /**
     * The session id from login, reused by the direct posts in setUp and in the bound-card test.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        String phone = StubHost.newUser("abc123456");
        session = StubHost.login(RuntimeEnvironment.getApplication(), phone, "abc123456");
        // The real name is sent URL-encoded as UTF-8, as a form body needs for non-ASCII
        // characters.
        StubHost.post("/security/realnameauth", "sessionId=" + session + "&realName=%E6%9D%8E%E6%98%8E&idNo=" + validId());
    }

    private static String cardNo() {
        // floorMod keeps the remainder in 0..899999999999 even for negative longs, so the suffix
        // always has 12 digits and the number 16; the lowest result is 6225 followed by
        // 100000000000.
        return "6225" + (100000000000L + Math.floorMod(RANDOM.nextLong(), 900000000000L));
    }

    /** Taps a picker arrow, waits for its popup list from the server, picks the entry at, checks field shows choice. */
    private static void pick(Activity screen, int arrow, int at, int field, String choice) {
        screen.findViewById(arrow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.item_popup_lv);
        // The list is filled by a server request, so the wait needs at least at + 1 rows before
        // row at can be read.
        StubHost.await(() -> list.getAdapter().getCount() > at);
        // getView builds the row through the adapter so its label can be checked before the click
        // is simulated.
        View row = list.getAdapter().getView(at, null, list);
        assertEquals(choice, ((TextView) row.findViewById(R.id.item_popup_1_tv)).getText().toString());
        list.performItemClick(row, at, 0);
        assertFalse(popup.isShowing());
        assertEquals(choice, text(screen, field));
    }

    /** The message of the payment answer dialog (title 提示) once shown. */
    private static String payAnswer() {
        // Only a showing dialog titled 提示 counts, so a loading dialog or an older alert is not
        // mistaken for the payment answer.
        AlertDialog d = StubHost.await(() -> {
            AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
            return a != null && a.isShowing() && "提示".contentEquals(shadowOf(a).getTitle()) ? a : null;
        });
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void newUserBindsCardAndItWaitsForCertification() {
        Activity screen = Robolectric.buildActivity(SafetyCertificateAcitivity.class).setup().get();
        EditText name = screen.findViewById(R.id.safety_certificate_et_khxm);
        StubHost.await(() -> name.getText().length() > 0);
        assertEquals("李*", name.getText().toString());
        assertFalse(name.isEnabled());
        assertTrue("a new user sets a trade password", screen.findViewById(R.id.safety_certificate_rl_jymm).isShown());

        // Resetting the toasts ensures the wait sees only the toast raised by this tap.
        ShadowToast.reset();
        screen.findViewById(R.id.safety_certificate_tv_btm).performClick();
        assertEquals("请选择开户银行", StubHost.await(ShadowToast::getTextOfLatestToast));

        pick(screen, R.id.safety_certificate_iv_xl, 4, R.id.safety_certificate_et_khyh, "招商银行");
        pick(screen, R.id.safety_certificate_iv_xl1, 2, R.id.safety_certificate_et_yhwd, "广东省");
        pick(screen, R.id.safety_certificate_iv_xl2, 1, R.id.safety_certificate_et_yhwdshi, "深圳市");
        String cardNo = cardNo();
        ((EditText) screen.findViewById(R.id.safety_certificate_et_yhkh)).setText(cardNo);
        ((EditText) screen.findViewById(R.id.safety_certificate_et_jymm)).setText("112233");
        ((EditText) screen.findViewById(R.id.safety_certificate_et_qrmm)).setText("112233");
        screen.findViewById(R.id.safety_certificate_tv_btm).performClick();
        // The stub ends payment with a cancelled status, yet the card is still bound and is listed
        // as pending.
        assertEquals("用户中途取消支付，交易状态码:1006", payAnswer());

        Activity cards = Robolectric.buildActivity(MybankCardActivity.class).setup().get();
        LinearLayout list = cards.findViewById(R.id.mybankcard_ll);
        StubHost.await(() -> list.getChildCount() > 0);
        View card = list.getChildAt(0);
        // The list shows the bank name and the card's last four digits behind the mask.
        assertEquals("招商银行(6225 **** **** " + cardNo.substring(cardNo.length() - 4) + ")",
                ((TextView) card.findViewById(R.id.item_card_tv1)).getText().toString());
        assertEquals(R.drawable.certified2wd,
                shadowOf(((ImageView) card.findViewById(R.id.item_card_iv1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedOrEmptyLoadsLeaveTheScreenUsable() throws Exception {
        // The gashto answer is set to null, and the screen is opened both without and with a
        // bankid, covering the new-user load and the bound-card load.
        answer("/security/gashto", null); // new user's and bound card's data
        for (String bankid : new String[] {null, "1"}) {
            screenCloses(new Intent(RuntimeEnvironment.getApplication(), SafetyCertificateAcitivity.class)
                    .putExtra("bankid", bankid));
        }
        // Restores the stub's normal replies before the empty and {} bodies are tried on the other
        // endpoint.
        answerAsServer(); // the connection is back
        for (String body : new String[] {"", "{}"}) {
            answer("/security/gashtosecurity", body);
            screenCloses(new Intent(RuntimeEnvironment.getApplication(), SafetyCertificateAcitivity.class));
        }
    }

    /** Opens the screen and checks its loading dialog goes away. */
    private static void screenCloses(Intent intent) {
        Robolectric.buildActivity(SafetyCertificateAcitivity.class, intent).setup();
        // Taken right after setup, the latest dialog is the screen's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("still loading", StubHost.await(() -> !loading.isShowing()));
    }

    @Test
    public void boundCardIsCertifiedFromTheCardList() throws Exception {
        // Binding by post with empty branch, province and city fields leaves the card waiting for
        // certification, which the list then offers.
        StubHost.post("/security/gashdosecurity", "sessionId=" + session + "&card_no=" + cardNo()
                + "&bank_code=01050000&branchbankname=&proname=&cityname=&dealpwd=112233&tdealpwd=112233");
        Activity cards = Robolectric.buildActivity(MybankCardActivity.class).setup().get();
        LinearLayout list = cards.findViewById(R.id.mybankcard_ll);
        StubHost.await(() -> list.getChildCount() > 0);
        assertEquals("提示：请选择银行卡进行认证。", text(cards, R.id.mybankcard_ts_tv));
        list.getChildAt(0).performClick();
        Intent next = opened(cards, SafetyCertificateAcitivity.class);
        assertNotNull(next.getStringExtra("bankid"));

        Activity screen = Robolectric.buildActivity(SafetyCertificateAcitivity.class, next).setup().get();
        TextView bank = screen.findViewById(R.id.safety_certificate_et_khyh);
        StubHost.await(() -> bank.getText().length() > 0);
        assertEquals("中国建设银行", bank.getText().toString());
        assertTrue(text(screen, R.id.safety_certificate_et_yhkh).startsWith("6225 **** **** "));
        // For a bound card, the branch and trade password rows are hidden and only the bank and
        // the masked number are shown.
        assertFalse(screen.findViewById(R.id.safety_certificate_rl_yhwd).isShown());
        assertFalse("the trade password is set already", screen.findViewById(R.id.safety_certificate_rl_jymm).isShown());
        screen.findViewById(R.id.safety_certificate_tv_btm).performClick();
        assertEquals("用户中途取消支付，交易状态码:1006", payAnswer());
    }
}
