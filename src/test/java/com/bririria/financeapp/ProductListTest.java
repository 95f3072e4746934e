/*
 * Drives the invest tab of MainActivity: the regular product list pages by pull gestures, the
 * demand tab lists its own products, and a tap on a row in either opens InvestDetail2Activity
 * showing the same name. assertOpensDetail follows the started intent into a real detail screen
 * and checks its productType extra. The countdown test injects one product with a countdown and
 * compares the row's text across pause and resume.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.bririria.financeapp.ui.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Regular and demand products; pull up adds the next page, pull down page 1 again (BOTH); a tap opens that product. */
public class ProductListTest extends ScreenTestBase {

    @Test
    public void listsPageByPullingAndOpenTheTappedProduct() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index two of the indicators is the invest tab.
        main.findViewById(R.id.id_indicator_two).performClick();
        PullToRefreshListView regular = main.findViewById(R.id.moneymanage_lv);
        ListView list = regular.getRefreshableView();
        StubHost.await(() -> rows(list) > 0);
        assertEquals("first page of regular products", 10, rows(list));
        drag(regular, -60);
        // Twelve in all, so page 2 holds only two.
        assertTrue("page 2 added", StubHost.await(() -> rows(list) == 12));
        drag(regular, 60);
        assertTrue("page 1 alone again", StubHost.await(() -> rows(list) == 10));
        // Regular products open with productType "0"; demand ones below open with "9".
        assertOpensDetail(main, list, 3, R.id.item_moneym_name, "0");

        // The sliding tab's first child holds one view per tab, and child 1 is the demand tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.invest_slidingtab)).getChildAt(0);
        assertEquals("活期理财", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals("demand tab chosen", 1, ((ViewPager) main.findViewById(R.id.invest_vp)).getCurrentItem());
        ListView demand = ((PullToRefreshListView) main.findViewById(R.id.moneybaby_lv)).getRefreshableView();
        assertTrue("the five demand products", StubHost.await(() -> rows(demand) == 5));
        assertOpensDetail(main, demand, 2, R.id.item_moneym_name_b, "9");
    }

    /** The detail a tap on the row opens shows the row's name. */
    private static void assertOpensDetail(Activity main, ListView list, int position, int nameId, String type) {
        // Children are indexed from the first visible position, so this finds the view for the
        // given adapter position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        String name = ((TextView) row.findViewById(nameId)).getText().toString();
        list.performItemClick(row, position, 0);
        Intent next = opened(main, InvestDetail2Activity.class);
        assertEquals(type, next.getStringExtra("productType"));
        Activity detail = Robolectric.buildActivity(InvestDetail2Activity.class, next).setup().get();
        StubHost.await(() -> name.equals(text(detail, R.id.invest_detail_name)));
        assertEquals("detail of product " + next.getStringExtra("id"), name, text(detail, R.id.invest_detail_name));
    }

    @Test
    public void countdownStopsWhileAwayAndRunsOnReturn() throws Exception {
        // A single product with a 7200-second countdown replaces the server's list.
        answer("/borrows", "{\"borrows\":[{\"id\":1001,\"name\":\"稳盈宝\",\"countdown\":7200,\"status\":1,\"deadline\":\"3月\"}]}");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.id_indicator_two).performClick();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.moneymanage_lv)).getRefreshableView();
        assertTrue(StubHost.await(() -> rows(list) == 1 && text(list).contains("倒计时")));
        c.pause();
        rows(list); // a tick already on its way
        String left = text(list);
        // Long enough for the countdown text to change if it were still running.
        StubHost.settle(2500);
        rows(list);
        assertEquals("no ticking while away", left, text(list));
        c.resume();
        StubHost.await(() -> rows(list) == 1 && text(list).contains("倒计时"));
        String back = text(list);
        assertTrue("ticking again", StubHost.await(() -> rows(list) == 1 && !back.equals(text(list))));
    }
}
