/*
 * Tests the financial planner screen and three screens it opens: promotion with invite code and
 * link, the referred-friends list, and referral earnings. open() taps a row and builds the screen
 * from the intent that tap started, so each screen is reached as a user would reach it. Row texts
 * come from rows(), which asks the adapter to draw every item instead of reading laid-out
 * children, so rows off screen count too. Earnings are compared with what ask() fetches from the
 * stub server with the same session, and the friends list with eleven users registered under a new
 * user's referral.
 */
package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririria.financeapp.ui.FinancialActivity;
import com.bririria.financeapp.ui.HytjActivity;
import com.bririria.financeapp.ui.TgfsActivity;
import com.bririria.financeapp.ui.TjsyActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The financial planner, its level, promotion (invite code and link), referred friends and referral earnings. */
public class PlannerTest extends ScreenTestBase {

    private static <A extends Activity> A open(Activity from, int row, Class<A> screen) {
        from.findViewById(row).performClick();
        // opened returns the intent the tap started; building the screen from it carries its
        // extras along.
        return Robolectric.buildActivity(screen, opened(from, screen)).setup().get();
    }

    /** The texts of every list row, as the adapter draws them (the pull indicator header left out). */
    private static List<String> rows(ListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // getAdapter() includes the header views, so positions from the header count up to
        // getCount() are exactly the data items; with one header and ten items that is positions 1
        // to 10.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // A null convertView makes every row a new view, so earlier rows are not recycled into
            // later ones.
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void levelPromotionAndReferredFriendsPaged() throws Exception {
        String me = StubHost.newUser("abc123456");
        List<String> friends = new ArrayList<>();
        // Eleven friends, one more than a page of ten, so the last one only arrives after paging.
        for (int i = 0; i < 11; i++) {
            String friend = StubHost.newUser("abc123456", me);
            friends.add(friend.substring(0, 3) + "****" + friend.substring(7)); // as the list masks it
        }
        StubHost.login(RuntimeEnvironment.getApplication(), me, "abc123456");

        FinancialActivity planner = Robolectric.buildActivity(FinancialActivity.class).setup().get();
        TextView level = planner.findViewById(R.id.financial_tv_lcs);
        StubHost.await(() -> level.getText().length() > 0);
        assertEquals("高级理财师", level.getText().toString());

        Activity promotion = open(planner, R.id.financial2_tgfs, TgfsActivity.class);
        TextView url = promotion.findViewById(R.id.tgfs_tv_url);
        StubHost.await(() -> url.getText().length() > 0);
        String code = ((TextView) promotion.findViewById(R.id.tgfs_tv_code)).getText().toString();
        // The code must be QT plus six digits; the failure message shows the actual code.
        assertTrue(code, code.matches("QT\\d{6}"));
        assertTrue(url.getText().toString().endsWith("/toregister?recommendCode=" + code));
        // A tap copies the link; the clipboard and the toast both confirm it.
        url.performClick();
        ClipboardManager clip = (ClipboardManager) promotion.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url.getText().toString(), clip.getText().toString());
        assertEquals("邀请链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        Activity hytj = open(planner, R.id.financial2_hytj, HytjActivity.class);
        PullToRefreshListView pull = hytj.findViewById(R.id.hytj_lv);
        ListView list = pull.getRefreshableView();
        assertTrue(StubHost.await(() -> rows(list, R.id.item_hytj_tv_name).size() == 10));
        answer("ccfpfriends", null); // a failed pull: the next one loads the page it missed
        // This pull gets the failed answer and must not move the list to the next page.
        drag(pull, -60);
        StubHost.settle(300);
        answerAsServer();
        // With real answers again, this pull should bring the page holding the eleventh friend.
        drag(pull, -60);
        StubHost.await(() -> rows(list, R.id.item_hytj_tv_name).size() == 11);
        List<String> shown = rows(list, R.id.item_hytj_tv_name);
        // Row order is not checked, so both lists are sorted before comparing.
        Collections.sort(shown);
        Collections.sort(friends);
        assertEquals(friends, shown);
        // None of the new friends has invested, so every row shows the same status.
        assertEquals(Collections.nCopies(11, "未投资"), rows(list, R.id.item_hytj_tv_tzqk));
    }

    @Test
    public void emptyOrListlessAnswerShowsNoFriends() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), "13800138000", "abc123456");
        for (String body : new String[] {"", "{}"}) { // {}: e.g. an expired session
            answer("ccfpfriends", body);
            HytjActivity hytj = Robolectric.buildActivity(HytjActivity.class).setup().get();
            // An empty list gives nothing to await, so a fixed settle lets the answer arrive
            // first.
            StubHost.settle(500);
            assertEquals(0, rows(((PullToRefreshListView) hytj.findViewById(R.id.hytj_lv)).getRefreshableView(),
                    R.id.item_hytj_tv_name).size());
        }
    }

    /**
     * POSTs the session and page 1 as a form body to the stub server and parses the JSON answer,
     * giving the figures the screen is expected to show.
     */
    private static JsonObject ask(String path, String session) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(StubHost.server().baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(("sessionId=" + session + "&pageId=1").getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    @Test
    public void referralEarningsOfTheReadyUser() throws Exception {
        String session = StubHost.login(RuntimeEnvironment.getApplication(), "13800138000", "abc123456");
        FinancialActivity planner = Robolectric.buildActivity(FinancialActivity.class).setup().get();
        TjsyActivity screen = open(planner, R.id.financial2_tjsy, TjsyActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.tjsy_lv)).getRefreshableView();
        TextView month = screen.findViewById(R.id.tjsy_tv_month);
        // Waits until both the month label and at least one earnings row are drawn.
        StubHost.await(() -> month.getText().length() > 0 && rows(list, R.id.item_tjsy_tv_amount).size() > 0);

        JsonObject summary = ask("/security/friendsearnings", session);
        double all = summary.get("recommendEarningsAll").getAsDouble();
        assertTrue("seeded awards 50 + 25", all >= 75);
        // Totals appear as Java's default double text, e.g. 75.0, so the server value is turned
        // into text the same way.
        assertEquals(String.valueOf(all), ((TextView) screen.findViewById(R.id.tjsy_tv_all)).getText().toString());
        assertEquals(String.valueOf(summary.get("recommendEarningsCurrent").getAsDouble()),
                ((TextView) screen.findViewById(R.id.tjsy_tv_current)).getText().toString());
        // The month label is the current month in yyyy-MM form.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), month.getText().toString());

        List<String> amounts = new ArrayList<>();
        // Each amount becomes the same double text the rows use, kept in server order.
        ask("/security/earnings", session).getAsJsonArray("data")
                .forEach(e -> amounts.add(String.valueOf(e.getAsJsonObject().get("amount").getAsDouble())));
        assertTrue(amounts.size() >= 2);
        // Unlike the friends list, order matters here.
        assertEquals(amounts, rows(list, R.id.item_tjsy_tv_amount));
        // A referred friend of the ready user appears with a masked phone.
        assertTrue(rows(list, R.id.item_tjsy_tv_name).contains("138****8001"));
    }
}
