package com.symezo.app.ledscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.symezo.app.ledscreen.db.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import io.github.pritavio.aboutpage.MyAppInfos;
import io.github.pritavio.pay.PaySDK;
import io.github.pritavio.updater.OnlineParams;
import io.github.pritavio.updater.Updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the pay, update and about tests: the app's start, servers on this machine
 * (the test run's hosts file points pay.sdkhost.example at 127.0.0.1), bounded waits on the main
 * looper, and fresh library singletons, which Robolectric keeps from one test to the next.
 */
class TestHost {
    private Process mStandIn;
    private File mStandInLog;
    private final List<HttpServer> mServers = new ArrayList<>();

    TestHost() {
        resetSingletons();
    }

    /** Starts the pay stand-in, stubs/payserver/payserver.py, on port 80. */
    void startPayStandIn() throws IOException {
        mStandInLog = File.createTempFile("payserver", ".log");
        mStandIn = new ProcessBuilder("python3", "-u", "stubs/payserver/payserver.py", "80")
                .redirectError(mStandInLog).start();
        String line = new BufferedReader(new InputStreamReader(mStandIn.getInputStream())).readLine();
        if (line == null) {
            fail("pay stand-in did not start: " + new String(Files.readAllBytes(mStandInLog.toPath())));
        }
    }

    /** How many requests the stand-in has logged for this path and query. */
    int standInRequests(String pathAndQuery) {
        int n = 0;
        try {
            for (String line : Files.readAllLines(mStandInLog.toPath())) {
                n += line.contains("\"GET " + pathAndQuery + " ") ? 1 : 0;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return n;
    }

    /** A test-only server on 127.0.0.1 (port 0: any free one) answering a path with routes' JSON. */
    HttpServer serve(int port, Map<String, String> routes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = routes.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        mServers.add(server);
        return server;
    }

    /** The URL of a test update server answering json. */
    String serveUpdate(String json) throws IOException {
        Map<String, String> routes = new ConcurrentHashMap<>();
        routes.put("/app.json", json);
        return "http://127.0.0.1:" + serve(0, routes).getAddress().getPort() + "/app.json";
    }

    /** Points the Updater at a test server answering json, checks, and waits for the check's end. */
    void checkUpdate(Activity activity, String json, boolean isGooglePlayVersion) throws Exception {
        Updater.getInstance(activity).setUpdateUrl(serveUpdate(json));
        Updater.getInstance(activity).checkUpdate(isGooglePlayVersion);
        joinUpdater();
    }

    void close() {
        for (HttpServer server : mServers) {
            server.stop(0);
        }
        if (mStandIn != null) {
            mStandIn.destroy();
            try {
                mStandIn.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        resetSingletons();
    }

    /** As a new process of the app: no DBHelper, PaySDK, Updater, OnlineParams or MyAppInfos state. */
    static void resetSingletons() {
        Updater.destroy();
        setStatic(DBHelper.class, "mInstance");
        setStatic(PaySDK.class, "sInstance");
        setStatic(OnlineParams.class, "sContext");
        setStatic(MyAppInfos.class, "sInstance");
    }

    private static void setStatic(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's start: the launcher activity, then the Welcome menu it opens. */
    static WelcomeActivity startApp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        return (WelcomeActivity) startNext(WelcomeActivity.class);
    }

    /** Opens the activity the app has asked to start, which must be of cls. */
    static Activity startNext(Class<? extends Activity> cls) {
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** The next intent the app starts an activity with, waiting for it. */
    static Intent nextStarted() {
        Intent[] intent = new Intent[1];
        waitFor("a started activity", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Runs the main looper until condition holds, for at most 30 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every running update check has ended. */
    static void joinUpdater() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Updater")) {
                thread.join(30000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, once one other than previous is showing. */
    static AlertDialog waitForDialog(android.app.Dialog previous) {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible buttons, positive, negative, neutral. */
    static List<String> buttons(AlertDialog dialog) {
        List<String> texts = new ArrayList<>();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
                texts.add(dialog.getButton(which).getText().toString());
            }
        }
        return texts;
    }

    /** Every text shown under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The clickable row that shows text. */
    static View row(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
