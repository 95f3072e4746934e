/*
 * Checks MainActivity's four tabs. Each tap shows its page and highlights only its own text and
 * icon. A stored pageid, counted from 1, selects its tab once on resume. Back must be pressed
 * twice within 2 s to finish.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.*;

import com.bririria.financeapp.ui.MainActivity;
import com.bririria.financeapp.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's tab bar (HomeTab): page and highlight, the stored pageid, Back twice to leave. */
public class TabBarTest extends ScreenTestBase {
    /**
     * The five arrays run in tab order, so index i gives tab i's indicator, text, icon, and its on
     * and off drawables.
     */
    private static final int[] TABS = {R.id.id_indicator_one, R.id.id_indicator_two, R.id.id_indicator_three, R.id.id_indicator_four};
    private static final int[] TEXTS = {R.id.main_tv1, R.id.main_tv2, R.id.main_tv3, R.id.main_tv4};
    private static final int[] ICONS = {R.id.main_iv1, R.id.main_iv2, R.id.main_iv3, R.id.main_iv4};
    private static final int[] ON = {R.drawable.caidan2, R.drawable.caidan4, R.drawable.caidan6, R.drawable.caidan8};
    private static final int[] OFF = {R.drawable.caidan1, R.drawable.caidan3, R.drawable.caidan5, R.drawable.caidan7};

    @Test
    public void tabsSwitchAndHighlightAndStoredPageidSelectsOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.id_viewpager);
        // The order moves both forward and back, so each tap changes the page from a different
        // tab.
        for (int chosen : new int[] {3, 1, 2, 0}) {
            main.findViewById(TABS[chosen]).performClick();
            assertEquals(chosen, pager.getCurrentItem());
            assertHighlighted(main, chosen);
        }

        CacheUtils.setString(main, "pageid", "3");
        // Pausing and resuming makes the activity read the stored pageid, as it would on a return
        // to it.
        controller.pause().resume();
        assertEquals("pageid 3 is the third tab", 2, pager.getCurrentItem());
        assertHighlighted(main, 2);
        main.findViewById(TABS[0]).performClick();
        // After tab 0 is tapped, another resume must stay on tab 0, so the stored pageid acts only
        // once.
        controller.pause().resume();
        assertEquals("only once", 0, pager.getCurrentItem());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app measures with System.currentTimeMillis: real time here
        pressBack(main);
        // More than 2 s after the first press, the second press only shows the toast again; the
        // third, coming at once, finishes the screen.
        assertFalse("a press 2 s later only warns again", main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        pressBack(main);
        assertTrue("a second press within 2 s leaves", main.isFinishing());
    }

    private static void pressBack(MainActivity main) {
        // A full down and up pair is sent, as a real key press would be.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void assertHighlighted(MainActivity main, int chosen) {
        for (int i = 0; i < 4; i++) {
            int colour = main.getResources().getColor(i == chosen ? R.color.main_click_text : R.color.main_unclick_text);
            assertEquals("text of tab " + (i + 1), colour, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
            // The icon is checked by the resource it was created from, since the drawables
            // themselves cannot be compared.
            assertEquals("icon of tab " + (i + 1), i == chosen ? ON[i] : OFF[i],
                    shadowOf(((ImageView) main.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId());
        }
    }
}
