/*
 * Checks the held and repaid product screens for the seeded user 13800138000. Both open on the
 * regular-product list, and tapping the right title text switches to the demand list. Rows are
 * compared as the bar-separated strings the text helper gives, so assertions match fields such as
 * |10000.00| or a trailing |status. Further tests make the data request fail or come back empty to
 * check reloading by pulling, and redeem a demand product through its confirm dialog.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.bririria.financeapp.ui.HoldProductActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ready user's held and repaid products, regular and demand tabs, and redeeming a demand product. */
@Config(qualifiers = "h1000dp")
public class HoldProductTest extends ScreenTestBase {

    /**
     * Product names carry the current year, so expected names are built from the clock rather than
     * written out.
     */
    private static final String YEAR = String.valueOf(LocalDate.now().getYear());

    @Before
    public void setUp() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), "13800138000", "abc123456");
    }

    /**
     * product_type picks the screen: cycp opens held products and yhkcp repaid ones, as the title
     * checks show.
     */
    private static Activity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoldProductActivity.class);
        intent.putExtra("product_type", type);
        return Robolectric.buildActivity(HoldProductActivity.class, intent).setup().get();
    }

    /** The list's row views as laid out on screen (without the header rows), once some have arrived. */
    private static List<View> rows(Activity screen, int listId) {
        // The list view may not exist until the screen has loaded, which the first wait covers.
        StubHost.await(() -> screen.findViewById(listId) != null);
        ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
        // Waits until there are data rows beyond the headers and every item has a laid-out child,
        // so reading children by index sees all rows. The tall h1000dp configuration on the class
        // gives room for that.
        StubHost.await(() -> list.getCount() > list.getHeaderViewsCount() && list.getChildCount() == list.getCount());
        List<View> rows = new ArrayList<>();
        // Starts after the header rows, so the first element returned is the first product.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> texts(List<View> rows) {
        return rows.stream().map(HoldProductTest::text).collect(Collectors.toList());
    }

    private static long count(List<String> rows, String status) {
        // The leading bar makes the status match the whole last field rather than just its ending.
        return rows.stream().filter(r -> r.endsWith("|" + status)).count();
    }

    @Test
    public void heldAndRepaidProductsUnderBothTabs() {
        Activity held = open("cycp");
        assertEquals("持有产品", ((TextView) held.findViewById(R.id.hold_name)).getText().toString());
        List<String> regular = texts(rows(held, R.id.moneymanage2_lv));
        assertTrue(regular.toString(), regular.stream().anyMatch(
                r -> r.startsWith("|季季盈" + YEAR + "-06期|") && r.contains("|10000.00|") && r.contains("|12个月|")));
        held.findViewById(R.id.hold_right_text).performClick();
        List<String> demand = texts(rows(held, R.id.moneybaby2_lv));
        assertTrue(demand.toString(), demand.stream().allMatch(r -> r.startsWith("|钱宝宝" + YEAR + "-B期")));
        // The held demand list must show exactly one bought row and no redeemed ones.
        assertEquals(demand.toString(), 1, count(demand, "已购买"));
        assertEquals(0, count(demand, "已赎回"));

        Activity repaid = open("yhkcp");
        assertEquals("已还款产品", ((TextView) repaid.findViewById(R.id.hold_name)).getText().toString());
        List<String> done = texts(rows(repaid, R.id.moneymanage2_lv));
        assertTrue(done.toString(), done.stream().anyMatch(r -> r.startsWith("|月月盈" + YEAR + "-08期|") && r.contains("|5000.00|")));
        repaid.findViewById(R.id.hold_right_text).performClick();
        List<String> redeemed = texts(rows(repaid, R.id.moneybaby2_lv));
        assertTrue(redeemed.toString(), redeemed.stream().anyMatch(r -> r.contains("|20000.00|") && r.endsWith("|已赎回")));
    }

    /** Taps 赎回 on the first row with the status, confirms, and returns the toast. */
    private static String redeem(List<View> rows, String status) {
        // get() throws when no row has the status, so the test fails here rather than at a later
        // step.
        View row = rows.stream().filter(r -> text(r).endsWith("|" + status)).findFirst().get();
        row.findViewById(R.id.item_moneybaby2_tv_sh).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals("您确定要赎回该产品?", ((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString());
        // The toast comes only from confirming, not from the first tap on the redeem button.
        return toastAfter(confirm.findViewById(R.id.dialog_success_tv1)::performClick);
    }

    @Test
    public void emptyAnswerShowsNoRows() throws Exception {
        // An empty body for the tendering data request: both lists must stay without rows, even
        // after switching tabs.
        answer("/security/tenderingdata", "");
        Activity held = open("cycp");
        held.findViewById(R.id.hold_right_text).performClick();
        StubHost.settle(500);
        // The one-argument rows helper is applied to each list view and must give 0.
        assertEquals(0, rows(((PullToRefreshListView) held.findViewById(R.id.moneymanage2_lv)).getRefreshableView()));
        assertEquals(0, rows(((PullToRefreshListView) held.findViewById(R.id.moneybaby2_lv)).getRefreshableView()));
    }

    @Test
    public void pullAfterAFailedLoadFetchesThatPage() throws Exception {
        // A null answer makes that request fail; settle lets the failure land before normal
        // answers are restored.
        answer("/security/tenderingdata", null);
        Activity held = open("cycp");
        StubHost.settle(500);
        answerAsServer();
        // A drag of -60 is the pull that loads; the page that failed must be fetched now, so the
        // list fills.
        drag(held.findViewById(R.id.moneymanage2_lv), -60);
        assertFalse(rows(held, R.id.moneymanage2_lv).isEmpty());

        held.findViewById(R.id.hold_right_text).performClick();
        List<View> demand = rows(held, R.id.moneybaby2_lv);
        answer("/security/tenderingdata", null);
        assertEquals("投资满7天后才可赎回", redeem(demand, "已购买")); // the list is cleared and its reload fails
        StubHost.settle(500);
        answerAsServer();
        drag(held.findViewById(R.id.moneybaby2_lv), -60);
        // Recovery shows as the single bought row coming back.
        assertEquals(1, count(texts(rows(held, R.id.moneybaby2_lv)), "已购买"));
    }

    @Test
    public void redeemDemandProduct() {
        Activity held = open("cycp");
        held.findViewById(R.id.hold_right_text).performClick();
        List<String> before = texts(rows(held, R.id.moneybaby2_lv));
        assertTrue(before.toString(), count(before, "可赎回") > 0);
        drag(held.findViewById(R.id.moneybaby2_lv), -60); // page 2, empty: the answer reloads from page 1
        StubHost.settle(500);

        assertEquals("赎回申请已提交", redeem(rows(held, R.id.moneybaby2_lv), "可赎回"));
        // Polls until more rows read as applied for redemption than before. The lambda returns
        // null to keep waiting, so after is null if the status never changes.
        List<String> after = StubHost.await(() -> {
            List<String> now = texts(rows(held, R.id.moneybaby2_lv));
            return count(now, "已申请赎回") > count(before, "已申请赎回") ? now : null;
        });
        assertNotNull("the redeemed product's status did not change", after);
        // Exactly one redeemable row has changed status.
        assertEquals(count(before, "可赎回") - 1, count(after, "可赎回"));
        for (View row : rows(held, R.id.moneybaby2_lv)) {
            // The redeem button must be shown just for redeemable or bought rows. The row's text
            // is the failure message, so a failure names the row.
            assertEquals(text(row), text(row).endsWith("|可赎回") || text(row).endsWith("|已购买"),
                    row.findViewById(R.id.item_moneybaby2_tv_sh).isShown());
        }
    }
}
