/*
 * Exercises the gesture lock: setting a pattern twice, when the lock screen is asked for, the
 * five-try limit that logs the user out, and turning the lock off in close mode. Patterns are
 * sequences of numbered grid points drawn on the lock view. The stored pattern and the on/off
 * switch live in CacheUtils under gesture and is_gesture, which the screens both read and write.
 */
package com.bririria.financeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.*;

import com.bririria.financeapp.ui.*;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.view.gesturepassword.*;

import java.util.List;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock (asked at start: StartTest); patterns drawn as touches on the grid. */
public class GestureLockTest extends ScreenTestBase {
    private Application app;

    /**
     * Runs before each test, so every screen starts with the lock on and the pattern 0125; the set
     * test switches it off first.
     */
    @Before
    public void lockWith0125() {
        app = RuntimeEnvironment.getApplication();
        CacheUtils.setString(app, "gesture", "0125");
        CacheUtils.setBoolean(app, "is_gesture", true);
    }

    @Test
    public void setTwiceTheSamePatternOfFourPoints() {
        CacheUtils.setBoolean(app, "is_gesture", false);
        SetGesturePasswordActivity set = Robolectric.buildActivity(SetGesturePasswordActivity.class).setup().get();
        GestureLockView lock = set.findViewById(R.id.set_gesture_password_lock);
        draw(lock, 0, 1, 2);
        // Three points are refused, and that draw is not kept: the next four-point draw is taken
        // as the first one.
        assertEquals("至少连接4个点，请重新绘制", text(set, R.id.set_gesture_password_hint));
        draw(lock, 0, 1, 2, 4);
        assertEquals("请再次绘制手势密码", text(set, R.id.set_gesture_password_hint));
        // Ends in 5 where the first draw ended in 4, so it fails. The two draws that follow both
        // count afresh, as first and second.
        draw(lock, 0, 1, 2, 5);
        assertEquals("两次绘制不一致，请重新绘制", text(set, R.id.set_gesture_password_hint));

        draw(lock, 0, 1, 2, 5, 8);
        draw(lock, 0, 1, 2, 5, 8);
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        // Stored as the point numbers run together: points 0,1,2,5,8 give 01258.
        assertEquals("01258", CacheUtils.getString(app, "gesture"));
        assertTrue(CacheUtils.getBoolean(app, "is_gesture", false));
    }

    @Test
    public void askedOnReturnFromBackgroundOnly() {
        CacheUtils.setBoolean(app, "isActive", true); // as MainActivity leaves it
        ActivityController<ContactUsActivity> controller = Robolectric.buildActivity(ContactUsActivity.class).setup();
        // No process list has been set yet, so this stop and restart must not bring up the lock.
        controller.pause().stop().restart().start().resume();
        assertNull("moving between own screens asks nothing", shadowOf(controller.get()).getNextStartedActivity());

        // Listing the process as cached before the stop, then foreground before the restart, is
        // what makes the return count as coming back from the background.
        inForeground(false);
        controller.pause().stop();
        inForeground(true);
        controller.restart().start().resume();
        assertEquals("front", opened(controller.get(), GesturePasswordActivity.class).getStringExtra("gesture"));
    }

    @Test
    public void fiveWrongTriesLeadToLoginThenANewGesture() throws Exception {
        CacheUtils.setString(app, "sessionid", "old-session");
        GesturePasswordActivity gesture = Robolectric.buildActivity(GesturePasswordActivity.class,
                new Intent().putExtra("gesture", "loading")).setup().get();
        // Four draws of 6785 against the stored 0125 leave one try, as the hint shows; the fifth
        // wrong draw sends the user to login.
        for (int i = 0; i < 4; i++) {
            draw(gesture.findViewById(R.id.gesture_password_lock), 6, 7, 8, 5);
        }
        assertEquals("密码错误，还可以再输入1次", text(gesture, R.id.gesture_password_hint));
        draw(gesture.findViewById(R.id.gesture_password_lock), 6, 7, 8, 5);
        Intent toLogin = opened(gesture, LoginActivity.class);
        opened(gesture, MainActivity.class); // started first: at start the main screen lies beneath the login
        assertTrue(toLogin.getBooleanExtra("five_times_Gesture", false));
        // After the fifth failure the stored session must read back as null.
        assertNull("logged out", CacheUtils.getString(app, "sessionid"));

        String phone = StubHost.newUser("abc123456");
        // LoginTest's package helpers drive the login screen with the very intent the lock
        // started, so its five_times_Gesture extra reaches that screen.
        LoginActivity login = LoginTest.open(toLogin);
        LoginTest.fill(login, phone, "abc123456", LoginTest.captcha(login));
        // A login that followed five failures continues to setting a new gesture rather than just
        // finishing.
        opened(login, SetGesturePasswordActivity.class);

        GesturePasswordActivity front = Robolectric.buildActivity(GesturePasswordActivity.class,
                new Intent().putExtra("gesture", "front")).setup().get();
        // In front mode, forgetting the gesture opens only the login screen, unlike loading mode
        // where the main screen was started as well.
        front.findViewById(R.id.gesture_password_forget).performClick();
        opened(front, LoginActivity.class); // back from the background: the screens beneath stay
        assertNull(shadowOf(front).getNextStartedActivity());
    }

    @Test
    public void closeClearsTheLockAfterTheRightPattern() {
        GesturePasswordActivity gesture = Robolectric.buildActivity(GesturePasswordActivity.class,
                new Intent().putExtra("gesture", "close")).setup().get();
        // The right pattern in close mode turns the lock off, drops the stored pattern and
        // finishes the screen.
        draw(gesture.findViewById(R.id.gesture_password_lock), 0, 1, 2, 5);
        assertFalse(CacheUtils.getBoolean(app, "is_gesture", false));
        assertNull(CacheUtils.getString(app, "gesture"));
        assertTrue(gesture.isFinishing());
    }

    /** Our process as the system lists it: in the foreground or not. */
    private void inForeground(boolean foreground) {
        // The list holds only this app's process, so whatever reads it sees just the importance
        // set here.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }
}
