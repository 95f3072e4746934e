/*
 * Checks the feedback screen for a freshly created, logged-in user. A blank message must be
 * refused on the client while the screen stays open. A real message must be sent, thanked for in a
 * toast, and the screen finished.
 */
package com.bririria.financeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bririria.financeapp.ui.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback, an empty message is refused, a sent one is thanked for and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void start() throws Exception {
        StubHost.server();
        StubHost.login(RuntimeEnvironment.getApplication(), StubHost.newUser("abc123456"), "abc123456");
    }

    @Test
    public void emptyRefusedThenSent() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = screen.findViewById(R.id.feedback_tv);
        // Three spaces rather than an empty string, so the emptiness check has to trim first.
        content.setText("   ");
        screen.findViewById(R.id.feedback_bt).performClick();
        // Gives any request the tap might start time to answer before the toast is read.
        StubHost.settle(300);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        content.setText("希望增加更多活期产品");
        screen.findViewById(R.id.feedback_bt).performClick();
        // Sending is asynchronous, so the toast is read only once the screen is finishing.
        assertTrue(StubHost.await(screen::isFinishing));
        assertEquals("提交成功 谢谢", ShadowToast.getTextOfLatestToast());
    }
}
