/*
 * Runs the screen tests under Robolectric, starts the stub server before each test and lets
 * answers drain after it. A test can replace HttpUtils' private static mClient with a client whose
 * first interceptor answers chosen paths itself, and clearing the field restores the server. The
 * other helpers turn user acts into views and events: a started screen, a toast, row texts, list
 * drags and gesture patterns.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.view.gesturepassword.GestureLockView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** What the screen tests share: the stub server, and the user's taps, drags and views. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    @Before
    public void startServer() throws Exception {
        StubHost.server();
    }

    @After
    public void drain() throws Exception {
        StubHost.settle(300); // answers under way arrive here, not in the next test
        // Clearing the client after every test keeps an answer set by one test from reaching the
        // next.
        answerAsServer();
    }

    /** From now on the app's requests reach the stub server again. */
    static void answerAsServer() throws Exception {
        client().set(null, null); // the next request builds a plain client again
    }

    /** Until the test ends, the app's requests whose path holds path get body as a 200 answer, or with null a dropped connection; a later answer comes first. */
    static void answer(String path, String body) throws Exception {
        answerBody(path, () -> body == null ? null : ResponseBody.create(MediaType.get("application/json"), body));
    }

    /** The same, with each answer's body made anew by body. */
    static void answerBody(String path, Supplier<ResponseBody> body) throws Exception {
        // Building on the current client keeps the interceptors added earlier; the new one goes in
        // at index 0 so it runs first, and a later answer for the same path wins.
        OkHttpClient app = client().get(null) == null ? new OkHttpClient() : (OkHttpClient) client().get(null);
        OkHttpClient.Builder answers = app.newBuilder();
        answers.interceptors().add(0, chain -> {
            // A path matches when the encoded request path contains it, so a longer path holding
            // it is answered too.
            if (!chain.request().url().encodedPath().contains(path)) {
                return chain.proceed(chain.request());
            }
            ResponseBody answer = body.get();
            if (answer == null) {
                // An IOException from the interceptor makes the call fail as a dropped connection
                // would.
                throw new IOException("dropped");
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(answer).build();
        });
        client().set(null, answers.build());
    }

    private static Field client() throws NoSuchFieldException {
        Field client = HttpUtils.class.getDeclaredField("mClient");
        client.setAccessible(true);
        return client;
    }

    /** The screen the activity opened (or opens once the answer arrives), checked to be the given one. */
    static Intent opened(Activity from, Class<?> screen) {
        // Peeking waits without taking the intent; getNextStartedActivity then takes it, so the
        // next call sees the following one.
        StubHost.await(() -> shadowOf(from).peekNextStartedActivity());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown texts under view, each after a "|": a list row as the user reads it. */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Only non-empty TextViews add text, each prefixed with a bar, and children follow their
        // parent depth first, so a row with texts A and B reads |A|B.
        String s = view instanceof TextView && ((TextView) view).length() > 0 ? "|" + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += text(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    /** A fresh 18-character resident id: area, birth date, sequence and the ISO 7064 MOD 11-2 check character. */
    static String validId() {
        long n = System.nanoTime();
        // Year is 1950 + n % 50; month 1-12 and day 1-28 mean every date exists; the last three
        // digits run 000-999.
        String first17 = String.format("110105%04d%02d%02d%03d", 1950 + n % 50, 1 + n / 50 % 12, 1 + n / 600 % 28,
                n / 16800 % 1000);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        // The sum of each digit times its weight, mod 11, indexes the check characters: 0 gives 1,
        // 2 gives X, 10 gives 2.
        return first17 + "10X98765432".charAt(sum % 11);
    }

    /** The toast the action leads to. */
    static String toastAfter(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        // Counting toasts before the action keeps an earlier toast with the same text from
        // counting.
        return StubHost.await(() -> ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null);
    }

    /** A drag on a pull-to-refresh list, first scrolled to the end it pulls from: down, six moves adding up to dp (positive = down), up. */
    static void drag(PullToRefreshListView pull, float dp) {
        ListView list = pull.getRefreshableView();
        list.setSelection(dp > 0 ? 0 : list.getCount() - 1);
        rows(list);
        // Scrolls down by one list height at a time, at most 20 times, until the list can go no
        // further, so a pull-up starts at the real end.
        for (int i = 0; i < 20 && dp < 0 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight());
            rows(list);
        }
        // dp becomes pixels split into six moves, so -60 dp at density 2 gives 20 px up per step,
        // 120 px in all.
        float step = dp * pull.getResources().getDisplayMetrics().density / 6;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 7; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event i sits min(i, 6) steps from the centre, so the up at i = 7 lands where the
            // last move ended; events are 16 ms apart.
            touch(pull, t, i * 16, action, pull.getWidth() / 2f, pull.getHeight() / 2f + step * Math.min(i, 6));
        }
    }

    /** The rows (headers apart) the list shows once the next frame is laid out. */
    static int rows(ListView list) {
        // Idling the looper for 20 ms lets pending layout run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount();
    }

    /** A pattern on the gesture grid: down on the first point (0-8, row by row), moves over the others, up. */
    static void draw(GestureLockView view, int... points) {
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // Cells are squares a third of the shorter padded side, with the grid centred; point p
        // sits at column p % 3 and row p / 3, so 5 is row 1, column 2.
        float cell = Math.min(width, height) / 3;
        float left = view.getPaddingLeft() + (width - cell * 3) / 2;
        float top = view.getPaddingTop() + (height - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            // The last pass repeats the final point, so the up lands where the last move ended.
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(view, t, i * 50, action, left + cell * (p % 3 + 0.5f), top + cell * (p / 3 + 0.5f));
        }
    }

    private static void touch(View view, long down, long after, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, down + after, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
