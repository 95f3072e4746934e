/*
 * Checks the product detail screen against StubHost's server: the header fields, the details row,
 * and investment records paged ten at a time by pulling up, including a page that fails and is
 * asked for again. The opening countdown must refetch when it reaches zero and stop when the
 * screen is destroyed. Investing is tried by the seeded FRIEND account, by a fresh user and with
 * no login, to reach each client check and server message. The open helper waits for the amount
 * field's hint so every test starts on a filled screen.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.*;

import com.bririria.financeapp.ui.*;
import com.bririria.financeapp.utils.CacheUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The product detail: details, records, investing and its messages (the friend invests). */
public class InvestTest extends ScreenTestBase {
    /**
     * A seeded account used wherever an investment must reach the server's balance and amount
     * rules.
     */
    private static final String FRIEND = "13800138001";
    private static final String PASSWORD = "abc123456";

    @Test
    public void detailsAndRecordsWithNextPage() {
        InvestDetail2Activity detail = open("1002");
        assertTrue(text(detail, R.id.invest_detail_name).endsWith("-02期"));
        assertEquals("10.8", text(detail, R.id.invest_detail_tv2));
        assertEquals("200000.0", text(detail, R.id.invest_detail_tv4));
        assertEquals("个月", text(detail, R.id.invest_detail_deadlinetype));
        PullToRefreshListView pull = detail.findViewById(R.id.investdetail2_lv);
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 1); // the details row, below the product's header
        rows(list);
        // Read after scrolling to the details row, since a ListView only creates views for rows it
        // lays out.
        assertEquals("个体经营贷款", text(detail, R.id.fragment_p_detail_tv1));

        // The right title text switches the list to investment records.
        detail.findViewById(R.id.investdetail_right_text).performClick();
        list.setSelection(list.getHeaderViewsCount());
        StubHost.await(() -> rows(list) >= 10);
        assertEquals("first page of records only", 10, rows(list));
        // Investors' phone numbers appear masked: 1, two digits, four asterisks, then four digits.
        assertTrue(text(detail, R.id.item_invest_record2_tv1).matches("1\\d\\d\\*{4}\\d{4}"));
        // A one-element array, so the anonymous observer can change the count.
        int[] told = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0]++;
            }
        });
        drag(pull, -60);
        assertTrue("a pull up adds page 2", StubHost.await(() -> rows(list) > 10));
        assertTrue("the list is told of page 2", told[0] > 0);
    }

    @Test
    public void aPageThatFailsIsAskedForAgain() throws Exception {
        InvestDetail2Activity detail = open("1002");
        PullToRefreshListView pull = detail.findViewById(R.id.investdetail2_lv);
        detail.findViewById(R.id.investdetail_right_text).performClick();
        // Only the records request fails, so the next pull asks for page 2 and gets nothing.
        answer("borrowinvests", null);
        drag(pull, -60);
        StubHost.settle(300);
        answerAsServer(); // the connection is back
        drag(pull, -60);
        // The failed page must be asked for again rather than skipped, which shows as more than
        // ten rows.
        assertTrue("page 2 on the next pull", StubHost.await(() -> rows(pull.getRefreshableView()) > 10));
    }

    @Test
    public void countdownStopsAtTheOpeningAndWithTheScreen() {
        InvestDetail2Activity opening = open("1002");
        // Feeds the screen a detail as the server would send it, with status 1 and a one-second
        // countdown. After 2.5 s the countdown has ended and the detail has been fetched again:
        // the seeded name returns, and the countdown label rests at 1秒.
        opening.resolveResult("{\"borrowDetailsVo\":{\"name\":\"x\",\"status\":1,\"countdown\":1}}"); // opens in 1 s
        StubHost.settle(2500);
        assertTrue("refetched: open now", text(opening, R.id.invest_detail_name).endsWith("-02期"));
        assertEquals("1秒", text(opening, R.id.invest_detail_kbdjs));

        Intent intent = new Intent().putExtra("id", "1001").putExtra("productType", "0"); // opens in 2 h
        ActivityController<InvestDetail2Activity> screen = Robolectric.buildActivity(InvestDetail2Activity.class, intent).setup();
        assertTrue(StubHost.await(() -> text(screen.get(), R.id.invest_detail_kbdjs).endsWith("秒")));
        // Destroying the screen must also stop its countdown.
        screen.pause().stop().destroy();
        StubHost.settle(50); // a tick already under way
        String left = text(screen.get(), R.id.invest_detail_kbdjs);
        StubHost.settle(1500);
        assertEquals("no tick once the screen is gone", left, text(screen.get(), R.id.invest_detail_kbdjs));
    }

    @Test
    public void investSucceedsThenContinueOrViewAccount() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), FRIEND, PASSWORD);
        InvestDetail2Activity detail = open("1011");
        // Remaining amount before investing; after 继续投资 the detail reloads and must show exactly
        // 100 less.
        double remain = Double.parseDouble(text(detail, R.id.invest_detail_tv12));
        tap(detail, "100");
        Dialog dialog = successDialog();
        assertEquals("恭喜您,投标成功", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_success_tv1).performClick(); // 继续投资
        assertFalse(dialog.isShowing());
        assertTrue("the detail fetched again", StubHost.await(
                () -> Double.parseDouble(text(detail, R.id.invest_detail_tv12)) == remain - 100));

        tap(detail, "100");
        successDialog().findViewById(R.id.dialog_success_tv2).performClick(); // 查看账户
        opened(detail, MainActivity.class);
        // Viewing the account leaves pageid at 3 in CacheUtils before MainActivity opens.
        assertEquals("the account tab", "3", CacheUtils.getString(detail, "pageid"));
    }

    @Test
    public void clientChecksThenTheServerAsksForLogin() {
        InvestDetail2Activity detail = open("1011");
        // Spaces only are refused on the client, so the check trims.
        assertEquals("投资金额不能为空", invest(detail, "  "));
        assertEquals("单笔投资必须大于最小投资金额", invest(detail, "99"));
        // With no login, an amount that passes the client checks gets the server's 未登录 toast.
        assertEquals("the minimum itself goes to the server", "未登录", invest(detail, "100"));
    }

    @Test
    public void serverRuleCodesShowTheirMessages() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), FRIEND, PASSWORD);
        InvestDetail2Activity open = open("1003"); // 30000 left, at most 20000 a time; the friend has less
        // 150 breaks the multiple-of-100 rule; 20000 is within the per-time limit but above the
        // friend's balance.
        assertEquals("投资金额必须是100的整数倍", invest(open, "150"));
        assertEquals("余额不足", invest(open, "20000"));
        assertEquals("剩余可投金额不足", invest(open("1010"), "2000")); // 1000 left
        StubHost.login(RuntimeEnvironment.getApplication(), StubHost.newUser(PASSWORD), PASSWORD);
        // A fresh user has no identity check, so even a valid amount gets 未实名认证.
        assertEquals("未实名认证", invest(open("1003"), "100"));
    }

    private static InvestDetail2Activity open(String id) {
        Intent intent = new Intent().putExtra("id", id).putExtra("productType", "0");
        InvestDetail2Activity detail = Robolectric.buildActivity(InvestDetail2Activity.class, intent).setup().get();
        // The amount field's hint is set once the detail has loaded, so waiting on it means the
        // screen is filled.
        StubHost.await(() -> ((EditText) detail.findViewById(R.id.invest_detail_minTenderedSum)).getHint() != null);
        StubHost.settle(100); // the records too
        return detail;
    }

    private static Dialog successDialog() {
        // Waits until a showing dialog carries the success buttons, which skips any loading dialog
        // among those shown.
        return StubHost.await(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.dialog_success_tv1) != null).findFirst().orElse(null));
    }

    private static void tap(InvestDetail2Activity detail, String amount) {
        ((EditText) detail.findViewById(R.id.invest_detail_minTenderedSum)).setText(amount);
        // Taps without waiting, so callers wait for the toast or dialog themselves.
        detail.findViewById(R.id.investdetail2_tv_btm).performClick();
    }

    /** The toast (client check or server answer) an amount gives. */
    private static String invest(InvestDetail2Activity detail, String amount) {
        return toastAfter(() -> tap(detail, amount));
    }
}
