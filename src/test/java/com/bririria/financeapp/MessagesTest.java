package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririria.financeapp.ui.MainActivity;
import com.bririria.financeapp.ui.MmessageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 26: messages, the unread count on More, the list, a tap opens and marks read, delete, paging. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void start() throws Exception {
        StubHost.server();
    }

    /** The number of message rows (the pull indicator header left out). */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The first message row as laid out on the screen. */
    private static View firstRow(ListView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Drags the list down at its start (refresh) or up at its end (next page); PlannerTest uses it too. */
    static void pull(PullToRefreshListView pull, boolean up) {
        ListView list = pull.getRefreshableView();
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float y = up ? 400 : 100, dy = up ? -300 : 300;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 3, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void unreadCountOpenMarksReadAndDelete() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), StubHost.newUser("abc123456"), "abc123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.id_indicator_four).performClick();
        StubHost.await(() -> main.findViewById(R.id.more_fragment_tv_msg_num));
        TextView badge = main.findViewById(R.id.more_fragment_tv_msg_num);
        assertEquals("1", StubHost.await(() -> badge.isShown() ? badge.getText().toString() : null));

        main.findViewById(R.id.more_fragment_rl_zlxx).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MmessageActivity.class.getName(), next.getComponent().getClassName());
        controller.pause();
        MmessageActivity messages = Robolectric.buildActivity(MmessageActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.activity_mmessage_lv)).getRefreshableView();
        StubHost.await(() -> count(list) == 1);
        View row = firstRow(list);
        assertEquals("注册成功", ((TextView) row.findViewById(R.id.item_mmessage_tv1)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.item_mmessage_content).getVisibility());
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_mmessage_content).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.item_mmessage_content)).getText().toString().startsWith("欢迎加入"));
        StubHost.settle(500);

        controller.resume();
        assertTrue(StubHost.await(() -> badge.getVisibility() == View.INVISIBLE));

        firstRow(list).findViewById(R.id.item_mmessage_iv_r).performClick();
        assertTrue(StubHost.await(() -> count(list) == 0));
        MmessageActivity again = Robolectric.buildActivity(MmessageActivity.class).setup().get();
        assertTrue(StubHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, count(((PullToRefreshListView) again.findViewById(R.id.activity_mmessage_lv)).getRefreshableView()));
    }

    @Test
    public void pagesOfTheReadyUser() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), "13800138000", "abc123456");
        MmessageActivity messages = Robolectric.buildActivity(MmessageActivity.class).setup().get();
        PullToRefreshListView pull = messages.findViewById(R.id.activity_mmessage_lv);
        ListView list = pull.getRefreshableView();
        assertTrue(StubHost.await(() -> count(list) == 10));
        pull(pull, true);
        StubHost.await(() -> count(list) > 10);
        assertTrue("the seeded twelve messages", count(list) >= 12 && count(list) <= 20);
        pull(pull, false);
        assertTrue(StubHost.await(() -> count(list) == 10));
    }
}
