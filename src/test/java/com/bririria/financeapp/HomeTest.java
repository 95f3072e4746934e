/*
 * Drives the Home tab inside MainActivity against StubHost's server. The login bar follows whether
 * a session is stored, the three banners open their own links, and the featured product's fields,
 * progress and button come from the seeded product 1002. Further tests answer the index request
 * with a countdown product to check that the timer stops while paused. Others pause and resume
 * quickly to check that reloads still under way leave no dialog and survive the screen closing.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.TextView;

import com.bririria.financeapp.ui.*;
import com.bririria.financeapp.utils.CacheUtils;

import java.util.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Home tab (HomepageFragment): login bar, banners, the featured product (seeded: 1002). */
public class HomeTest extends ScreenTestBase {

    @Test
    public void loginBarBannersAndFeaturedProduct() throws Exception {
        StubHost.login(RuntimeEnvironment.getApplication(), StubHost.newUser("abc123456"), "abc123456");
        MainActivity in = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("logged in: no login bar", StubHost.await(() -> !in.findViewById(R.id.homepage_login_rl).isShown()));
        // Clearing the stored session before building a second MainActivity makes that screen
        // start logged out.
        CacheUtils.setString(in, "sessionid", null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager banners = main.findViewById(R.id.homepage_vp);
        StubHost.await(() -> banners.getChildCount() > 0 && text(main, R.id.homepage_tv1).length() > 0);
        View loginBar = main.findViewById(R.id.homepage_login_rl);
        assertTrue("logged out: the login bar", loginBar.isShown());
        loginBar.performClick();
        opened(main, LoginActivity.class);

        // three banners, one dot each; each page (the shown one, its neighbours) opens its own link
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.homepage_point_container)).getChildCount());
        Set<String> links = new HashSet<>();
        // Links are collected into a set, so the check does not depend on the order of the pager's
        // children.
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            links.add(opened(main, WebViewAcitvity.class).getStringExtra("url"));
        }
        // Each link is the server's base URL with a banner id from 1 to 3.
        String base = StubHost.server().baseUrl() + "/appactivty?id=";
        assertEquals(Set.of(base + 1, base + 2, base + 3), links);

        assertEquals("月月盈", text(main, R.id.homepage_tv3));
        assertEquals("借款金额:200000.0元", text(main, R.id.homepage_tv1));
        assertEquals("起投金额:100.0元", text(main, R.id.homepage_tv2));
        assertEquals("期限6个月", text(main, R.id.homepage_deadline));
        assertTrue(text(main, R.id.homepage_tv4).startsWith("10")); // 10.8 %
        // Read by reflection from the progress bar's private mProgress field, so renaming that
        // field breaks this test.
        float shown = ReflectionHelpers.<Float>getField(main.findViewById(R.id.homepage_myprogressbar), "mProgress");
        assertTrue("progress " + shown, shown > 20 && shown < 100); // seeded 22 % invested, not full

        TextView button = main.findViewById(R.id.homepage_bt);
        // The button's state is checked through the resource its background was created from.
        assertEquals("open: 立即投资", R.drawable.bg_button_selector, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertEquals("1002", opened(main, InvestDetail2Activity.class).getStringExtra("id"));
    }

    @Test
    public void countdownStopsWhileAwayAndRunsOnReturn() throws Exception {
        // Status 1 with a countdown of 7200 makes the button show the opening countdown instead of
        // the invest label.
        answer("/borrowIndex", "{\"id\":1001,\"name\":\"稳盈宝\",\"countdown\":7200,\"deadline\":3,\"deadlineType\":1,\"status\":1}");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StubHost.await(() -> text(c.get(), R.id.homepage_bt).startsWith("开标倒计时")));
        c.pause();
        StubHost.settle(100); // a tick already on its way
        String left = text(c.get(), R.id.homepage_bt);
        StubHost.settle(2500);
        // After 2.5 s paused, a running timer would have changed the text.
        assertEquals("no ticking while away", left, text(c.get(), R.id.homepage_bt));
        c.resume();
        StubHost.settle(500);
        // The text after resuming becomes the baseline, so await needs only one further tick to
        // pass.
        String back = text(c.get(), R.id.homepage_bt);
        assertTrue("ticking again", StubHost.await(() -> !back.equals(text(c.get(), R.id.homepage_bt))));
    }

    @Test
    public void reloadsUnderWayWhenResumedAgainOrClosed() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        StubHost.await(() -> text(c.get(), R.id.homepage_tv1).length() > 0);
        c.pause().resume().pause().resume(); // resumed again before the reload answers
        StubHost.settle(1000);
        // A reload overtaken by another resume must still dismiss its loading dialog.
        assertTrue("no loading dialog left", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Nothing is asserted after this: the test passes as long as the late answers throw
        // nothing.
        c.pause().resume().pause().stop().destroy(); // closed before the reload answers
        StubHost.settle(1000); // the answers reach the detached fragment
    }
}
