/*
 * Checks the splash screen's two starts. With no gesture stored, it opens MainActivity after about
 * 2 s and finishes. With gesture 0125 stored and enabled, it first opens GesturePasswordActivity
 * marked loading, where drawing that pattern leads on to MainActivity.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.bririria.financeapp.ui.*;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.view.gesturepassword.GesturePasswordActivity;

import org.junit.Test;
import org.robolectric.*;

/** The splash opens the main screen after about 2 s, or first the gesture lock when one is set. */
public class StartTest extends ScreenTestBase {

    @Test
    public void splashOpensTheMainScreenAfterTwoSeconds() throws InterruptedException {
        // the splash's SystemClock.sleep advances the host's clock at once: the clock when it opens the next screen tells the wait
        long start = SystemClock.uptimeMillis();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        // Polls every 20 ms, for at most 5 s of real time, until the splash has started a screen.
        for (int i = 0; i < 250 && shadowOf(launch).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        long waited = SystemClock.uptimeMillis() - start;
        opened(launch, MainActivity.class);
        // The host clock must have moved 2000 to 2499 ms by the time the next screen was started.
        assertTrue("opened after " + waited + " ms", waited >= 2000 && waited < 2500);
        assertTrue("the splash leaves the back stack", StubHost.await(launch::isFinishing));
    }

    @Test
    public void withAGestureSetTheLockComesFirstThenTheMainScreen() {
        CacheUtils.setString(RuntimeEnvironment.getApplication(), "gesture", "0125");
        CacheUtils.setBoolean(RuntimeEnvironment.getApplication(), "is_gesture", true);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent asked = opened(launch, GesturePasswordActivity.class);
        assertEquals("loading", asked.getStringExtra("gesture"));

        Activity gesture = Robolectric.buildActivity(GesturePasswordActivity.class, asked).setup().get();
        // Points 0, 1 and 2 are the top row and 5 is the right cell of the middle row, matching
        // the stored 0125.
        draw(gesture.findViewById(R.id.gesture_password_lock), 0, 1, 2, 5);
        opened(gesture, MainActivity.class);
        assertTrue(gesture.isFinishing());
    }
}
