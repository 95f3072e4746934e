/*
 * Checks the ready user's two paged record lists; the user is logged in before each test. The deal
 * list first shows only today's rows. A start date 100 days back plus a query gives a first page
 * of 10, a failed pull-up keeps it, and the next pull-up appends after it. The coin list ends with
 * the registration award, and its amounts add up to the shown total.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.*;
import android.widget.*;

import com.bririria.financeapp.ui.DealRecordActivity;
import com.bririria.financeapp.ui.QiantwocoinActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** The ready user's deal records (date range, query, next page) and coin records (total, pages). */
public class RecordsTest extends ScreenTestBase {

    @Before
    public void setUp() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), "13800138000", "abc123456");
    }

    /** The shown texts of each adapter row (no header rows), each after a "|". */
    private static List<String> rows(PullToRefreshListView pull) {
        // Rows are read from the wrapped adapter, so the header rows of the pull-to-refresh list
        // are never counted; each row view is built anew with getView.
        ListView list = pull.getRefreshableView();
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(text(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** Taps a date field and sets the date in the picker it opens. */
    private static void pickDate(Activity screen, int field, LocalDate date) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // LocalDate months run 1-12 while the picker's run 0-11, so March is set as month 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the screen's date handling run before the next
        // field is tapped.
        StubHost.await(() -> !picker.isShowing());
    }

    /** A pull-up whose request fails ends its spinner and loses no page: the next pull loads the page this one missed. */
    private static void failedPull(PullToRefreshListView pull, String path) throws Exception {
        // With a null body every request on this path throws, so the drag's page request fails;
        // settle lets the failure land before answerAsServer sends the next pull to the server
        // again.
        answer(path, null);
        drag(pull, -60);
        StubHost.settle(300);
        answerAsServer();
    }

    @Test
    public void dealRecordsByDateRangeWithNextPage() throws Exception {
        Activity screen = Robolectric.buildActivity(DealRecordActivity.class).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.deal_record_lv);
        StubHost.await(() -> !rows(pull).isEmpty());
        LocalDate today = LocalDate.now();
        assertTrue(rows(pull).stream().allMatch(r -> r.startsWith("|" + today)));

        LocalDate from = today.minusDays(100);
        pickDate(screen, R.id.deal_record_et1, from);
        pickDate(screen, R.id.deal_record_et2, today);
        // The field shows year/month/day without zero padding, so month 3 reads 3, not 03.
        assertEquals(from.getYear() + "/" + from.getMonthValue() + "/" + from.getDayOfMonth(),
                ((TextView) screen.findViewById(R.id.deal_record_et1)).getText().toString());
        screen.findViewById(R.id.deal_record_tv_btm).performClick();
        StubHost.await(() -> rows(pull).size() == 10);
        List<String> first = rows(pull);
        assertEquals(10, first.size());
        assertFalse(first.stream().allMatch(r -> r.startsWith("|" + today)));
        failedPull(pull, "/security/fundrecord");

        drag(pull, -60);
        StubHost.await(() -> rows(pull).size() > 10);
        List<String> all = rows(pull);
        // The first ten rows must be unchanged after the next page is appended, so the failed pull
        // neither repeated nor skipped a page.
        assertEquals(first, all.subList(0, 10));
        assertTrue(all.toString(), all.stream().anyMatch(r -> r.contains("|充值|100000.0|成功")));

        answer("/security/fundrecord", null); // a failed query leaves an empty list that takes touches
        screen.findViewById(R.id.deal_record_tv_btm).performClick();
        StubHost.settle(300);
        // A pull-down on the list emptied by the failed query must go through without adding rows.
        drag(pull, 60);
        assertEquals(0, rows(pull).size());
    }

    @Test
    public void coinTotalAndPagedList() throws Exception {
        Activity screen = Robolectric.buildActivity(QiantwocoinActivity.class).setup().get();
        PullToRefreshListView pull = screen.findViewById(R.id.bririria_coin_lv);
        TextView total = screen.findViewById(R.id.bririria_coin_head_num);
        StubHost.await(() -> total.isShown() && rows(pull).size() == 10);
        assertEquals(10, rows(pull).size());
        failedPull(pull, "/qtcoin/data");

        drag(pull, -60);
        StubHost.await(() -> rows(pull).size() > 10);
        List<String> all = rows(pull);
        assertTrue(all.toString(), all.get(all.size() - 1).endsWith("|注册奖励|100"));
        long sum = 0;
        for (String row : all) {
            // Each row ends with its amount after the last bar, so the amounts summed over all
            // pages must equal the total in the header.
            sum += Long.parseLong(row.substring(row.lastIndexOf('|') + 1));
        }
        assertEquals(total.getText().toString(), String.valueOf(sum));
    }
}
