/*
 * Exercises the system-message screen for a freshly registered user, who has one unread message,
 * and for the seeded ready user, whose messages span more than one page. Rows are counted with
 * rows() and found on screen with firstRow(), which first lets the main looper lay out. The first
 * test goes from the unread badge on the More tab into the list, opens and deletes the message,
 * then checks the badge and a fresh screen. The second injects failing answers for delete and for
 * the refresh after it; the third pages with pull gestures.
 */
package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririria.financeapp.ui.MainActivity;
import com.bririria.financeapp.ui.MmessageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Messages, the unread count on More, the list, a tap opens and marks read, delete, paging. */
public class MessagesTest extends ScreenTestBase {

    /** The first message row as laid out on the screen. */
    private static View firstRow(ListView list) {
        // Idling the looper for 100 ms lets a pending layout pass run, so getChildAt sees current
        // views rather than stale ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views are indexed from the first visible position with headers first, so header
        // count minus that position is the first message row; with one pull header and position 0
        // that is child 1.
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @Test
    public void unreadCountOpenMarksReadAndDelete() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), StubHost.newUser("abc123456"), "abc123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.id_indicator_four).performClick();
        // The badge view may not exist until the tab's fragment is attached, so its lookup is
        // awaited first.
        StubHost.await(() -> main.findViewById(R.id.more_fragment_tv_msg_num));
        TextView badge = main.findViewById(R.id.more_fragment_tv_msg_num);
        // The lambda gives the text only while the badge is shown, so a hidden badge holding old
        // text is never read.
        assertEquals("1", StubHost.await(() -> badge.isShown() ? badge.getText().toString() : null));

        main.findViewById(R.id.more_fragment_rl_zlxx).performClick();
        Intent next = opened(main, MmessageActivity.class);
        // Pausing here makes the resume below run the main screen's resume path, after which the
        // badge is checked again.
        controller.pause();
        MmessageActivity messages = Robolectric.buildActivity(MmessageActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.activity_mmessage_lv)).getRefreshableView();
        StubHost.await(() -> rows(list) == 1);
        View row = firstRow(list);
        assertEquals("注册成功", ((TextView) row.findViewById(R.id.item_mmessage_tv1)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.item_mmessage_content).getVisibility());
        // Tapping expands the row in place; its content view stays GONE until then.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_mmessage_content).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.item_mmessage_content)).getText().toString().startsWith("欢迎加入"));
        StubHost.settle(500);

        controller.resume();
        // Once the open has marked the message read, the badge becomes INVISIBLE, not GONE.
        assertTrue(StubHost.await(() -> badge.getVisibility() == View.INVISIBLE));

        firstRow(list).findViewById(R.id.item_mmessage_iv_r).performClick();
        assertTrue(StubHost.await(() -> rows(list) == 0)); // laid out each time: a stale row would throw here
        // After the delete only the header views remain as children of the list.
        assertEquals("the deleted row is off the screen", list.getHeaderViewsCount(), list.getChildCount());
        // A new screen built without an intent loads from the server again, showing the delete was
        // stored there.
        MmessageActivity again = Robolectric.buildActivity(MmessageActivity.class).setup().get();
        // The loading dialog must close before the empty list is counted.
        assertTrue(StubHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, rows(((PullToRefreshListView) again.findViewById(R.id.activity_mmessage_lv)).getRefreshableView()));
    }

    @Test
    public void failedDeleteIsToldAndAFailedRefreshAfterItLeavesNoStaleRow() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), StubHost.newUser("abc123456"), "abc123456");
        MmessageActivity messages = Robolectric.buildActivity(MmessageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.activity_mmessage_lv)).getRefreshableView();
        StubHost.await(() -> rows(list) == 1);
        for (String body : new String[] {null, "{\"result\":false}"}) { // dropped connection, delete refused
            answer("delsysmsg", body);
            // toastAfter returns the toast the click produces; the row stays after a failure, so
            // firstRow finds it again on the second pass.
            assertEquals("删除失败", toastAfter(firstRow(list).findViewById(R.id.item_mmessage_iv_r)::performClick));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Real answers return, so the delete itself succeeds this time.
        answerAsServer();
        answer("sysmsgs", null); // deleted, but the list that follows does not come
        firstRow(list).findViewById(R.id.item_mmessage_iv_r).performClick();
        assertTrue(StubHost.await(() -> rows(list) == 0));
    }

    @Test
    public void pagesOfTheReadyUser() throws Exception {
        // The seeded phone number has twelve messages, more than one page of ten.
        StubHost.login(RuntimeEnvironment.getApplication(), "13800138000", "abc123456");
        MmessageActivity messages = Robolectric.buildActivity(MmessageActivity.class).setup().get();
        PullToRefreshListView pull = messages.findViewById(R.id.activity_mmessage_lv);
        ListView list = pull.getRefreshableView();
        assertTrue(StubHost.await(() -> rows(list) == 10));
        // A negative drag pulls up to add the next page; the positive drag below pulls down to
        // reload page 1 alone.
        drag(pull, -60);
        StubHost.await(() -> rows(list) > 10);
        // Between 12 and 20 rows: two pages of at most ten each.
        assertTrue("the seeded twelve messages", rows(list) >= 12 && rows(list) <= 20);
        drag(pull, 60);
        assertTrue(StubHost.await(() -> rows(list) == 10));
    }
}
