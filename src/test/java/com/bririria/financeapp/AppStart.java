/*
 * A runnable walkthrough rather than a real check. It builds LaunchActivity, waits for the intent
 * the splash starts, and opens MainActivity with that intent. It then lets the stub server answer
 * for three seconds and prints the stub address, the screen name and every visible text. Its only
 * assertion is that the splash started something.
 */
package com.bririria.financeapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bririria.financeapp.ui.LaunchActivity;
import com.bririria.financeapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app on its host (Robolectric) against the stub server, from the launcher to the
 * screen it opens, and prints what that screen shows. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + StubHost.server().baseUrl());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = StubHost.await(() -> shadowOf(launch).getNextStartedActivity());
        assertNotNull("the splash opened nothing", next);
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // settle gives asynchronous loads time to fill the screen before its texts are read.
        StubHost.settle(3000);
        System.out.println("screen: " + main.getClass().getSimpleName());
        for (String text : StubHost.visibleTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
