/*
 * Checks which page each link opens. The More tab's FAQ and activity rows, and the terms link on
 * the registration screen, must each start CommonProblemActivity, which shows the right title bar
 * text and loads the matching UrlConstants address in its WebView. A banner's page must load
 * exactly the url extra it is given. Every page is built with Robolectric from the captured
 * intent, so the WebView only records the URL it was asked to load.
 */
package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.ui.CommonProblemActivity;
import com.bririria.financeapp.ui.MainActivity;
import com.bririria.financeapp.ui.RegistActivity;
import com.bririria.financeapp.ui.WebViewAcitvity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The web pages (FAQ, activity centre, terms of use, a banner's page) and the More rows that open them. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void start() throws Exception {
        // Called only for its side effect before any screen starts sending requests; the result is
        // dropped.
        StubHost.server();
    }

    /** Builds the page the intent opens: its title bar text and the url its WebView loaded. */
    private static List<String> page(Intent intent) {
        assertEquals(CommonProblemActivity.class.getName(), intent.getComponent().getClassName());
        CommonProblemActivity page = Robolectric.buildActivity(CommonProblemActivity.class, intent).setup().get();
        return Arrays.asList(((TextView) page.findViewById(R.id.commonproblem_title)).getText().toString(),
                shadowOf((WebView) page.findViewById(R.id.commonproblem_wv)).getLastLoadedUrl());
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // An await on a condition that is already true, used so that pending work can finish
        // before the started intent is read.
        StubHost.await(() -> true);
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // exactly once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreRowsAndTermsLinkOpenTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        StubHost.await(() -> main.findViewById(R.id.more_fragment_rl_cjwt));

        // Each row yields a pair of title and loaded url, and page() also asserts that the intent
        // targets CommonProblemActivity.
        assertEquals(Arrays.asList("常见问题", UrlConstants.TOCOMMONPROBLEM_URL), page(click(main, R.id.more_fragment_rl_cjwt)));
        assertEquals(Arrays.asList("活动中心", UrlConstants.APPACTIVTY_URL), page(click(main, R.id.more_fragment_rl_hdym)));

        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        assertEquals(Arrays.asList("使用条款", UrlConstants.TOREGAGREEMENT_URL), page(click(regist, R.id.regist_fwxy)));
    }

    @Test
    public void bannerPageShowsItsUrl() {
        String url = UrlConstants.APPACTIVTY_URL + "?id=2";
        // The page reads its address from the "url" extra; the id=2 query has the same form as a
        // banner's link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewAcitvity.class).putExtra("url", url);
        WebViewAcitvity page = Robolectric.buildActivity(WebViewAcitvity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_wv)).getLastLoadedUrl());
    }
}
