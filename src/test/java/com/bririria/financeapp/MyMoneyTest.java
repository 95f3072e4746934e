/*
 * Checks the my-money tab of MainActivity, reached through the third indicator by myMoneyTab(),
 * for the seeded ready user, a fresh user, no user, and injected failing answers. Expected
 * balances are not fixed: showsBalancesNameAndPhone asks the stub server's assetsdata endpoint
 * directly with the same session and formats each amount through money() as the tab does. The
 * other tests cover the logged-out panel, a not-logged-in answer closing the loading dialog, a
 * withdraw check whose answer comes after its screen is gone or is an error, and the daily sign-in
 * streak with its rules dialog.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;

import android.app.*;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bririria.financeapp.ui.*;

import com.google.gson.*;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubserver.StubServer;

/** My money tab (MyMoneyFragment in MainActivity): balances, logged-out panel, daily sign-in and its rules. */
public class MyMoneyTest extends ScreenTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void showsBalancesNameAndPhone() throws Exception {
        String session = StubHost.login(ctx, StubServer.READY_PHONE, StubServer.READY_PASSWORD);
        MainActivity main = myMoneyTab();
        StubHost.await(() -> "张晓明".equals(text(main, R.id.mymoney_name)));
        assertEquals("张晓明", text(main, R.id.mymoney_name));
        // The masked phone keeps the first three and the last four digits.
        assertEquals("138****8000", text(main, R.id.mymoney_tel));
        assertEquals(View.GONE, main.findViewById(R.id.mymoney_meiyoudenglu).getVisibility());
        // the amounts as the server has them now (withdraw tests change the ready user's balance)
        JsonObject assets;
        // The same session id the screen uses, so the server reports this user's current figures.
        try (InputStream in = new URL(StubHost.server().baseUrl() + "/security/assetsdata?sessionId=" + session).openStream()) {
            assets = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals(money(assets, "balance"), text(main, R.id.mymoney_canuse_tv2));
        assertEquals(money(assets, "freezeM"), text(main, R.id.mymoney_freeze_tv2));
        assertEquals(money(assets, "dueinM"), text(main, R.id.mymoney_manage_tv2));
        assertEquals(money(assets, "totalM"), text(main, R.id.mymoney_all_tv2));
    }

    @Test
    public void loggedOutPanelOpensLogin() {
        // No login comes first, so the tab runs without a session.
        MainActivity main = myMoneyTab();
        StubHost.await(() -> main.findViewById(R.id.mymoney_content).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mymoney_meiyoudenglu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mymoney_content).getVisibility());
        main.findViewById(R.id.mymoney_meiyoudenglu_tv).performClick();
        opened(main, LoginActivity.class);
    }

    @Test
    public void notLoggedInAnswerClosesTheLoadingDialog() throws Exception {
        // The assets answer reports no success before the tab ever loads.
        answer("/security/assetsdata", "{\"success\":false}");
        MainActivity main = myMoneyTab();
        StubHost.await(() -> main.findViewById(R.id.mymoney_content).getVisibility() == View.GONE);
        StubHost.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mymoney_meiyoudenglu).getVisibility());
        // No progress dialog may still be showing; one opened for the request and never dismissed
        // would fail here.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void withdrawCheckAfterLeavingOrWithAnErrorOpensNothing() throws Exception {
        StubHost.login(ctx, StubServer.READY_PHONE, StubServer.READY_PASSWORD);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().findViewById(R.id.id_indicator_three).performClick();
        StubHost.settle(300);
        // The withdraw check goes out from a screen that is torn down before its answer can be
        // handled.
        left.get().findViewById(R.id.mymoney_bt_getmoney).performClick();
        left.pause().stop().destroy(); // the user leaves before the answer arrives
        StubHost.settle(300);

        // The live screen then gets an error answer, and the check below shows that it starts no
        // activity either.
        answer("/security/gashcash", "{\"result\":false,\"msg\":\"请先登录\"}");
        MainActivity main = myMoneyTab();
        main.findViewById(R.id.mymoney_bt_getmoney).performClick();
        StubHost.settle(300);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void dailySignInCountsTheStreakAndRulesDialogCloses() throws Exception {
        StubHost.login(ctx, StubHost.newUser("abc123456"), "abc123456");
        MainActivity main = myMoneyTab();
        // A fresh user starts with a streak of zero.
        StubHost.await(() -> "您已连续签到0天".equals(text(main, R.id.mymoney_sign_in_tv_content)));
        assertEquals("您已连续签到0天", text(main, R.id.mymoney_sign_in_tv_content));
        TextView sign = main.findViewById(R.id.mymoney_sign_in_tv);
        assertEquals("签到", sign.getText().toString());
        assertEquals("恭喜您,获得2钱途币!", toastAfter(sign::performClick));
        StubHost.await(() -> "您已连续签到1天".equals(text(main, R.id.mymoney_sign_in_tv_content)));
        assertEquals("您已连续签到1天", text(main, R.id.mymoney_sign_in_tv_content));
        assertEquals("已签到", sign.getText().toString());
        // After signing in the button stops taking clicks, so a second sign-in cannot be sent the
        // same day.
        assertFalse(sign.isClickable());

        main.findViewById(R.id.mymoney_sign_in_rule).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        // visibleTexts over the decor view finds the rules title anywhere in the dialog's layout.
        assertTrue(StubHost.visibleTexts(rules.getWindow().getDecorView()).contains("签到规则"));
        // The close icon is what dismisses the rules dialog.
        rules.findViewById(R.id.dialog_sign_in_iv).performClick();
        assertFalse(rules.isShowing());
    }

    /**
     * Builds a fully set-up MainActivity and switches to indicator three without waiting, so
     * callers await whatever they need next.
     */
    private static MainActivity myMoneyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_indicator_three).performClick();
        return main;
    }

    /** As the tab writes an amount: grouped with two decimals above 1, else the plain number. */
    private static String money(JsonObject assets, String key) {
        double v = assets.get(key).getAsDouble();
        // For example 1234.5 becomes "1,234.50", while 0.5 stays "0.5" and 1.0 stays "1.0"; the
        // grouping separator follows the default locale used by String.format.
        return v > 1 ? String.format("%,.2f", v) : String.valueOf(v);
    }
}
