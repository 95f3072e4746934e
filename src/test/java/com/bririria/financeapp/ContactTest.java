/*
 * Drives the contact screen under Robolectric with StubHost's server started before each test.
 * Each contact row is tapped in turn, and the test checks the toast naming it and what landed on
 * the system clipboard. It then taps the hotline row and inspects the intent the screen started.
 */
package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bririria.financeapp.ui.ContactUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Contact us, a tap copies a contact (toast names it), a tap on the hotline calls. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Before
    public void start() throws Exception {
        StubHost.server();
    }

    @Test
    public void copiesEachContactAndCallsTheHotline() {
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each row pairs a view id with the label its toast must name. The loop expects the
        // clipboard to hold that row's own shown text afterwards.
        Object[][] rows = {
            {R.id.contactus_item_tv33, "客服邮箱"}, {R.id.contactus_item_tv44, "官方QQ群"},
            {R.id.contactus_item_tv55, "企业QQ"}, {R.id.contactus_item_tv99, "微信公众号"},
            {R.id.contactus_item_tv77, "官方网址"}, {R.id.contactus_item_tv88, "商务合作"}};
        for (Object[] row : rows) {
            TextView view = screen.findViewById((Integer) row[0]);
            view.performClick();
            assertEquals(row[1] + "已复制到剪贴板", ShadowToast.getTextOfLatestToast());
            // Compared with the row's displayed text, so a contact changed in the layout needs no
            // edit here.
            assertEquals(view.getText().toString(), clip.getText().toString());
        }
        // the weibo row copies the weibo address, not its label
        screen.findViewById(R.id.contactus_item_tv66).performClick();
        assertEquals("官方微博已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // Only the prefix is checked, since the copied address is not fixed by this test.
        assertTrue(clip.getText().toString().startsWith("http://weibo.com/"));

        screen.findViewById(R.id.contactus_item_tv2).performClick();
        // getNextStartedActivity removes the intent it returns, so a second call would see the
        // next one or null.
        Intent call = shadowOf(screen).getNextStartedActivity();
        // ACTION_CALL places the call directly, where ACTION_DIAL would only open the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getData().toString());
    }
}
