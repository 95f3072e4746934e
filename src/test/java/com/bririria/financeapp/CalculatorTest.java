/*
 * Robolectric tests of the financial calculator screen. Fields are typed and the calculate button
 * sends the request. calculate() blanks the result view and then waits until it is filled, so each
 * read sees a fresh answer. The tests cover month and day terms, the repayment popup, reset, the
 * empty-field toasts, and server answers that are empty or not JSON.
 */
package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririria.financeapp.ui.FinancialcalculatorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The financial calculator. */
public class CalculatorTest extends ScreenTestBase {

    private FinancialcalculatorActivity screen;

    @Before
    public void start() throws Exception {
        screen = Robolectric.buildActivity(FinancialcalculatorActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Blanking the result first is what lets the wait tell a new result from the previous one.
     */
    private String calculate() {
        ((TextView) screen.findViewById(R.id.financialcal_ydsy)).setText("");
        screen.findViewById(R.id.financialcal_bt1).performClick();
        // await repeats the lambda until it returns non-null, so an empty text is mapped to null
        // to keep waiting.
        return StubHost.await(() -> text(R.id.financialcal_ydsy).isEmpty() ? null : text(R.id.financialcal_ydsy));
    }

    @Test
    public void incomeByMonthsAndDaysWithRepayModeAndReset() {
        type(R.id.financialcal_et_tzje, "10000");
        type(R.id.financialcal_et_nll, "12");
        type(R.id.financialcal_et_tzqx, "6");
        // 10000 at 12% for 6 months gives 10000 x 0.12 x 6 / 12 = 600; the second figure, 540, is
        // 90% of it.
        assertEquals("600.0元", calculate());
        assertEquals("540.0元", text(R.id.financialcal_sdsy));

        screen.findViewById(R.id.financialcal_iv_tblb2).performClick();
        assertEquals("天", text(R.id.financialcal_tv_tzqx2));
        // With the unit switched to days, 73 days gives 10000 x 0.12 x 73 / 365 = 240, and 216 is
        // again 90% of that.
        type(R.id.financialcal_et_tzqx, "73");
        screen.findViewById(R.id.financialcal_tv_hkfs2).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_financialcal_tv2).performClick();
        assertEquals("先本后息", text(R.id.financialcal_tv_hkfs3));
        // Picking a repayment mode writes it into the field and closes the popup.
        assertEquals(false, popup.isShowing());
        assertEquals("240.0元", calculate());
        assertEquals("216.0元", text(R.id.financialcal_sdsy));

        screen.findViewById(R.id.financialcal_bt2).performClick();
        // Reset empties all three inputs, zeroes both results, and restores the month unit and the
        // default repayment mode.
        assertEquals("", text(R.id.financialcal_et_tzje) + text(R.id.financialcal_et_nll) + text(R.id.financialcal_et_tzqx));
        assertEquals("0.00元", text(R.id.financialcal_ydsy));
        assertEquals("0.00元", text(R.id.financialcal_sdsy));
        assertEquals("月", text(R.id.financialcal_tv_tzqx2));
        assertEquals("一次性还款", text(R.id.financialcal_tv_hkfs3));
    }

    @Test
    public void emptyFieldMessages() {
        screen.findViewById(R.id.financialcal_bt1).performClick();
        // Fields are checked in order (amount, rate, term), so each tap reports the first one
        // still empty.
        assertEquals("投标金额不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.financialcal_et_tzje, "10000");
        screen.findViewById(R.id.financialcal_bt1).performClick();
        assertEquals("年利率不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.financialcal_et_nll, "12");
        screen.findViewById(R.id.financialcal_bt1).performClick();
        assertEquals("投资期限不能为空", ShadowToast.getTextOfLatestToast());
        // None of these taps should have produced a result, so after a pause the result still
        // shows its zero text.
        StubHost.settle(300);
        assertEquals("0.00元", text(R.id.financialcal_ydsy));
    }

    @Test
    public void emptyOrNonJsonAnswerKeepsTheScreen() throws Exception {
        type(R.id.financialcal_et_tzje, "10000");
        type(R.id.financialcal_et_nll, "12");
        type(R.id.financialcal_et_tzqx, "6");
        for (String body : new String[] {"", "<html>error</html>"}) {
            // Each body is set as the calculator answer; after either one the screen must keep its
            // zero result.
            answer("calculator", body);
            screen.findViewById(R.id.financialcal_bt1).performClick();
            StubHost.settle(500);
            assertEquals("0.00元", text(R.id.financialcal_ydsy));
        }
    }
}
