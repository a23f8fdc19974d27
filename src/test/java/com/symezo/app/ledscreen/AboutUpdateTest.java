/*
 * Drives the About page and the update check in Robolectric from a Welcome screen that TestHost
 * starts. Taps go to rows or dialog buttons, and each result is read back as the next started
 * intent, compared as one action-plus-URI string. Update checks get their JSON body through mHost.
 * TestHost.joinUpdater is called before dialogs or OnlineParams are read, so a background check
 * has finished first. The shared host is closed after each test.
 */
package com.symezo.app.ledscreen;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.github.pritavio.updater.OnlineParams;
import io.github.pritavio.updater.Updater;

import static com.symezo.app.ledscreen.TestHost.click;
import static com.symezo.app.ledscreen.TestHost.row;
import static com.symezo.app.ledscreen.TestHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The About page from the Welcome menu, and the update check with its online parameters against
 * a test update server on this machine (the app's own update server can't be reached here).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {
    /**
     * JUnit builds a new instance of the class for each test, so each test gets its own host, and
     * tearDown closes it.
     */
    private final TestHost mHost = new TestHost();
    /**
     * Market links name the app by this package, so the expected URIs are built from it.
     */
    private final String mPackage = RuntimeEnvironment.getApplication().getPackageName();

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        mHost.close();
    }

    /**
     * Taps the Welcome screen's contact button and takes the activity that tap started; the cast
     * fails if it isn't an AboutActivity.
     */
    private static AboutActivity openAbout(WelcomeActivity welcome) {
        welcome.findViewById(R.id.contact).performClick();
        return (AboutActivity) TestHost.startNext(AboutActivity.class);
    }

    /**
     * Tests compare either the whole list or its tail, so the order TestHost.texts walks the
     * content view matters.
     */
    private static List<String> texts(AboutActivity about) {
        return TestHost.texts(about.findViewById(android.R.id.content));
    }

    /**
     * Joining action and data into one string makes a failing assertion show both together. A null
     * next intent fails here with a NullPointerException.
     */
    private static void assertOpens(String action, String uri) {
        Intent intent = nextStarted();
        assertEquals(action + " " + uri, intent.getAction() + " " + intent.getData());
    }

    /**
     * Checks the fixed rows, the FAQ icon's size and tint, where three rows lead, and then the
     * extra apps that online parameters add.
     */
    @Test
    public void aboutPageShowsWhatAboutActivityAdds() throws Exception {
        WelcomeActivity welcome = TestHost.startApp();
        AboutActivity about = openAbout(welcome);
        assertEquals(Arrays.asList("能把手机屏幕变成LED显示屏的神奇App", "更多", "常见问题", "开发者", "评分鼓励",
                "你好伙计", "意见反馈", "feedback@mail.example"), texts(about));
        // The row's first child is its icon; its height must equal the about_item_size1 dimension,
        // and it must carry a color filter.
        ImageView faqIcon = (ImageView) ((ViewGroup) row(about, "常见问题")).getChildAt(0);
        assertEquals(about.getResources().getDimensionPixelSize(R.dimen.about_item_size1), faqIcon.getLayoutParams().height);
        assertNotNull(faqIcon.getColorFilter());
        row(about, "常见问题").performClick();
        assertOpens(Intent.ACTION_VIEW, "http://faq.example/blog/index.html?projects/LEDScreenFAQ.md");
        row(about, "评分鼓励").performClick();
        assertOpens(Intent.ACTION_VIEW, "market://details?id=" + mPackage);
        row(about, "意见反馈").performClick();
        assertOpens(Intent.ACTION_SENDTO, "mailto:feedback@mail.example");

        // Other apps named by the online parameters are listed from the next start on.
        mHost.checkUpdate(welcome, "{\"versionCode\":1,\"params\":{\"apps\":[{\"title\":\"示例\",\"subtitle\":\"说明\","
                + "\"packageName\":\"com.example.sample\",\"url\":\"http://127.0.0.1/sample.apk\"}]}}", false);
        about = openAbout(TestHost.startApp());
        List<String> texts = texts(about);
        // Only the last three texts are checked: a heading, then the sample app's title and
        // subtitle, listed after the fixed rows.
        assertEquals(Arrays.asList("我的其他应用", "示例", "说明"), texts.subList(texts.size() - 3, texts.size()));
        row(about, "示例").performClick();
        assertOpens(Intent.ACTION_VIEW, "http://127.0.0.1/sample.apk");
    }

    @Test
    public void updateCheckShowsTheNewVersion() throws Exception {
        WelcomeActivity welcome = TestHost.startApp();
        // Waits out the check that the app's start begins, so a dialog seen later can only come
        // from the stub JSON.
        TestHost.joinUpdater();
        assertNull(ShadowDialog.getLatestDialog());

        String json = new String(Files.readAllBytes(Paths.get("stubs/updateserver/app.json")), StandardCharsets.UTF_8);
        // The build's own Google Play flag is passed in, so the test follows whichever flavour
        // runs it.
        mHost.checkUpdate(welcome, json, Constants.isGooglePlayVersion());
        AlertDialog dialog = TestHost.waitForDialog(null);
        assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertOpens(Intent.ACTION_VIEW, "https://updates.example/api/apps/LEDScreen/app.apk");
        // The same JSON carries params as well, and payEnable from them must be stored by this
        // check.
        assertEquals("true", OnlineParams.get("payEnable", null));
    }

    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        WelcomeActivity welcome = TestHost.startApp();
        // Versions 0 and 1 must show no dialog; only version 2 below does.
        for (int older : new int[]{0, 1}) {
            mHost.checkUpdate(welcome, "{\"versionCode\":" + older + "}", false);
            assertNull(ShadowDialog.getLatestDialog());
        }
        String newer = "{\"versionCode\":2,\"url\":\"http://127.0.0.1/app.apk\"}";
        // Welcome's onDestroy calls destroy: a check still running then shows nothing.
        Updater.getInstance(welcome).setUpdateUrl(mHost.serveUpdate(newer));
        Updater.getInstance(welcome).checkUpdate(false);
        Updater.destroy();
        // Joining after destroy lets the cancelled check run out before the test asserts that no
        // dialog appeared.
        TestHost.joinUpdater();
        assertNull(ShadowDialog.getLatestDialog());
        // With the third argument true, the positive button opens the market page and not the URL
        // in the JSON.
        mHost.checkUpdate(welcome, newer, true);
        click(TestHost.waitForDialog(null), AlertDialog.BUTTON_POSITIVE);
        assertOpens(Intent.ACTION_VIEW, "market://details?id=" + mPackage);
    }

    @Test
    public void onlineParamsAreKeptWithDefaults() throws Exception {
        assertEquals("d", OnlineParams.get("payEnable", "d"));
        WelcomeActivity welcome = TestHost.startApp();
        TestHost.joinUpdater();
        // After the start's own check payEnable is still unset, so get returns the null default.
        assertNull(OnlineParams.get("payEnable", null));

        Map<String, String> routes = new ConcurrentHashMap<>();
        routes.put("/app.json", "{\"params\":{\"payEnable\":\"true\"}}");
        // The real port is read back from the server below, so the URL points wherever it actually
        // listens.
        HttpServer server = mHost.serve(0, routes);
        Updater updater = Updater.getInstance(welcome);
        updater.setUpdateUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app.json");
        updater.checkUpdate(false);
        TestHost.joinUpdater();
        // With the server stopped, the second check fails; the assertions after it show that a
        // failed check keeps the params the first one stored.
        server.stop(0);
        updater.checkUpdate(false);
        TestHost.joinUpdater();
        assertEquals("true", OnlineParams.get("payEnable", null));
        // Keys the server never sent fall back to the caller's default.
        assertEquals("d", OnlineParams.get("absent", "d"));

        // payEnable is read again after the reset and a new Updater, so the value must live
        // somewhere resetSingletons doesn't clear.
        TestHost.resetSingletons();
        Updater.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("true", OnlineParams.get("payEnable", null));
    }
}
