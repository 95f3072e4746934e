/*
 * Holds the one stub server of a test run, started lazily on a free port, and acts on it as the
 * app would: logging in, registering users, posting forms and checking a session. Its await and
 * settle drive Robolectric's main looper while polling in real time, so answers from background
 * requests reach the screens. visibleTexts lists what a screen shows.
 */
package com.bririria.financeapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririria.financeapp.utils.CacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stubserver.StubServer;

/** The host's part for tests and the start: one stub server per run, and the main looper driven until answers arrive. */
public final class StubHost {
    private static StubServer server;

    private StubHost() {
    }

    /** Starts the stub server once and points UrlConstants.BASE at it; call before any app class loads. */
    public static StubServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port; baseUrl then carries the chosen one.
            server = StubServer.start(0);
            System.setProperty("financeapp.base", server.baseUrl());
        }
        return server;
    }

    /** Logs in on the server as the app does (captcha, sublogin, device info) and stores the session as the app stores it. */
    public static String login(Context context, String phone, String password) throws IOException {
        HttpURLConnection captcha = (HttpURLConnection) new URL(server().baseUrl() + "/verifyCode").openConnection();
        // The session is the value of the first cookie pair, so a header "JSESSIONID=abc; Path=/"
        // gives abc.
        String session = captcha.getHeaderField("Set-Cookie").split(";")[0].split("=")[1];
        captcha.getInputStream().close();
        // The captcha code for this session is asked of the server, so the login passes its code
        // check.
        post("/sublogin", "sessionId=" + session + "&code=" + server.captchaOf(session)
                + "&username=" + phone + "&password=" + password);
        post("/security/uploaddeviceinfo", "sessionId=" + session + "&iden=&type=1&version=15&info=test");
        // The session and phone go under the keys the app reads, so screens built after this act
        // as logged in.
        CacheUtils.setString(context, "sessionid", session);
        CacheUtils.setString(context, "phonenumber", phone);
        return session;
    }

    /** Registers a new user with the given password through the server's SMS step, and returns its phone. */
    public static String newUser(String password) throws IOException {
        return newUser(password, "");
    }

    /** Registers a new user who names the referrer (a phone, or "" for none), and returns its phone. */
    public static String newUser(String password, String referrer) throws IOException {
        // The phone is 15000000000 plus the clock's nanoseconds mod 10^9, so it has 11 digits and
        // changes from call to call.
        String phone = String.valueOf(15000000000L + System.nanoTime() % 1000000000L);
        HttpURLConnection regist = post("/doRegisterInfo", "username=" + phone + "&password=" + password
                + "&password1=" + password + "&referrer=" + referrer);
        String session = regist.getHeaderField("Set-Cookie").split(";")[0].split("=")[1];
        // The code the server sent by SMS is posted with the session from the registration answer,
        // which completes the account.
        post("/checkRegCode", "sessionId=" + session + "&code=" + server.lastSms(phone));
        return phone;
    }

    /** Whether the server still knows the session as logged in. */
    public static boolean loggedIn(String session) throws IOException {
        try (InputStream in = new URL(server().baseUrl() + "/userbalance?sessionId=" + session).openStream()) {
            // Any answer containing "result":true counts as logged in.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"result\":true");
        }
    }

        /** Posts a form to the stub server and reads the whole answer. */
    public static HttpURLConnection post(String path, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the whole answer completes the request before the caller goes on, and leaves the
        // headers readable on the returned connection.
        conn.getInputStream().readAllBytes();
        return conn;
    }

    /** Runs the main looper until the supplier gives a value other than null or false, for at most 10 s. */
    public static <T> T await(Supplier<T> until) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = until.get();
            // Boolean.FALSE counts as not yet, so a condition and a value search share one loop;
            // after 10 s the last value, which may be null or false, is returned.
            if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > end) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before the current value is returned.
                Thread.currentThread().interrupt();
                return value;
            }
        }
    }

    /** Runs the main looper for the given time, so that every answer under way arrives. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition turns true only once the time has passed, so await idles the looper for
        // the whole span.
        await(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for a view hidden itself or by an ancestor, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
