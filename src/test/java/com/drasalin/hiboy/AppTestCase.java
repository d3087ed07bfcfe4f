package com.drasalin.hiboy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the back end stand-in, which is started once and pointed at by the
 * app's host setting before the app first loads ServiceBase.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // The back end is static and started only once, on the first test, and every later test
        // reuses it. The properties below are therefore set only once too.
        if (backend == null) {
            backend = BackendServer.start(0, 0);
            // The trust store must be set before the first HTTPS connection. The JDK's default SSL
            // context reads these properties when it is first built and keeps them afterwards.
            System.setProperty("javax.net.ssl.trustStore", System.getProperty("backend.keystore"));
            System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.KEYSTORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Per the class comment, this must be set before the app first loads ServiceBase,
            // which is why it is done here before any launch.
            System.setProperty("hiboy.host", "https://127.0.0.1:" + backend.apiPort());
            System.setProperty("hiboy.serial", "http://127.0.0.1:" + backend.serialPort());
        }
    }

    /** Runs the main looper (and the clock) until the condition holds; the app's requests run on threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time, not looper time. Each round advances the looper
        // 50 ms and sleeps 20 ms of real time so the app's threads can progress. That is at most
        // about 2.5 s of looper time per real second, or about 25 s within the limit.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that already holds
            // never times out.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever became due, so the views reflect the state that made the
        // condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's last alert (MyBaseApplication shows them as toasts with one shared view). */
    protected static String lastAlert() {
        // Idling first makes a toast that has been posted but not yet shown count as the last
        // alert.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        // The alert's text is read from R.id.message. The result is null until any toast has been
        // shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Opens the screen that the given one asked to start, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call returns the start after it.
        // The error message names whatever was started, or null.
        if (started == null || !expected.getName().equals(started.getComponent().getClassName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + started);
        return launch(expected, started);
    }

    private static final AtomicInteger accounts = new AtomicInteger();

    /** Makes a new account on the back end stand-in, then logs the app in to it through HttpAction. */
    protected static String loginNewUser() throws Exception {
        // The counter plus nanoTime keeps addresses unique across tests that share one back end.
        String email = "rider" + accounts.incrementAndGet() + "_" + System.nanoTime() + "@example.com";
        post("/openapi/regVerifycode", "userName=" + URLEncoder.encode(email, "UTF-8"));
        post("/openapi/register2", "areaCode=86&password=secret1&userName=" + URLEncoder.encode(email, "UTF-8")
                + "&verifyCode=" + backend.lastCode(email));
        AtomicBoolean done = new AtomicBoolean();
        HttpAction.getInstance().login2(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int msgCmd, Object obj) {
                done.set(true);
            }

            @Override
            public void doResponseFalse(int statusCode, String msg) {
                throw new AssertionError(msg);
            }
        }, 1, DataManager.getDefaultArea(), email, "secret1");
        // login2 answers through its listener, so the test waits for the success flag.
        waitFor(done::get);
        DataManager.getApp().setEmail(email);
        return email;
    }

    /** A plain form POST to the back end stand-in, for setting up what a test does not exercise. */
    protected static String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://127.0.0.1:" + backend.apiPort() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Before login, posts go out without a token.
        if (DataManager.isLogin()) conn.setRequestProperty("token", DataManager.getCurrentUser().getToken());
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection's getInputStream throws on an error status. A failed setup call
        // therefore fails the test there.
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
