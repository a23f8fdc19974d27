/*
 * Runs the pro upgrade from Welcome's remove-ad button through the upgrade, activation, payment
 * and success screens, and checks how PaySDK maps activation answers. Network replies come either
 * from the Python pay server that TestHost.startPayStandIn runs on port 80 or from a route map
 * served by TestHost.serve. Each TestHost construction and close resets the library singletons,
 * and close also stops every server it started. Most waits go through TestHost.waitFor, which
 * idles the main looper and polls for up to 30 s, so replies from background threads are handled
 * before assertions. Payments are switched on by serving update JSON whose params set payEnable.
 */
package com.symezo.app.ledscreen;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.github.pritavio.pay.PaySDK;
import io.github.pritavio.pay.activity.PaymentActivity;
import io.github.pritavio.pay.models.LocalModel;
import io.github.pritavio.pay.services.ActiveStatus;

import static com.symezo.app.ledscreen.TestHost.buttons;
import static com.symezo.app.ledscreen.TestHost.click;
import static com.symezo.app.ledscreen.TestHost.waitFor;
import static com.symezo.app.ledscreen.TestHost.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pro upgrade against the pay stand-in (nothing is paid); the paid path only against a
 * test-only handler on port 80 that accepts the code.
 */
@RunWith(RobolectricTestRunner.class)
public class ProUpgradeTest {
    /**
     * Params in update JSON become online params, so payEnable turns on the buy and activate
     * buttons.
     */
    private static final String PAY_ON = "{\"params\":{\"payEnable\":\"true\"}}";

    /**
     * Built once per test instance, so the constructor resets singletons before each test.
     */
    private final TestHost mHost = new TestHost();
    private final android.app.Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        mHost.close();
    }

    /** The Welcome menu once PaySDK has the price; payEnable online when payOn. */
    private WelcomeActivity startWithPrice(boolean payOn) throws Exception {
        WelcomeActivity welcome = TestHost.startApp();
        // Exact comparison works because 6.0 is exactly representable and both servers used here
        // answer that price.
        waitFor("the price", () -> PaySDK.getInstance(mApp).getLocalPrice() == 6.0);
        // checkUpdate also waits for the Updater thread, so payEnable is set before the dialog is
        // built.
        if (payOn) {
            mHost.checkUpdate(welcome, PAY_ON, false);
        }
        return welcome;
    }

    private static AlertDialog upgradeDialog(WelcomeActivity welcome) {
        View removeAd = welcome.findViewById(R.id.remove_ad);
        assertEquals(View.VISIBLE, removeAd.getVisibility());
        removeAd.performClick();
        // A null previous accepts any dialog that is showing.
        return waitForDialog(null);
    }

    /** From the upgrade dialog to the activation dialog, with code typed and sent. */
    private static AlertDialog activate(WelcomeActivity welcome, String code) {
        // In the upgrade dialog the neutral button opens the activation dialog.
        click(upgradeDialog(welcome), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog dialog = waitForDialog(null);
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The activation dialog is returned so callers can read its error or wait for the dialog
        // that follows it.
        return dialog;
    }

    @Test
    public void upgradeDialogOffersPlayStoreOrBuyAndActivate() throws Exception {
        mHost.startPayStandIn();
        WelcomeActivity welcome = startWithPrice(false);
        AlertDialog dialog = upgradeDialog(welcome);
        // With payments off, the dialog offers only the store button.
        assertEquals(Collections.singletonList("Play Store"), buttons(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // No activity resolves the store intent yet, so a toast reports that the store is missing.
        assertEquals("GooglePlay没有安装", ShadowToast.getTextOfLatestToast());
        // With a store installed, the button opens the pro version's page.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.symezo.app.ledscreen.pro"));
        // Registering a resolver for the exact store intent makes the button start it.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        click(upgradeDialog(welcome), AlertDialog.BUTTON_POSITIVE);
        assertEquals(store.getDataString(), TestHost.nextStarted().getDataString());

        mHost.checkUpdate(welcome, PAY_ON, false);
        dialog = upgradeDialog(welcome);
        // Once payments are on, the price appears in the buy label, and buy is the negative
        // button.
        assertEquals(Arrays.asList("购买(￥6.0)", "激活"), buttons(dialog));
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(PayActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void buyOpensThePayPageAndQueriesTheOrder() throws Exception {
        Robolectric.buildActivity(PayActivity.class).setup();
        // Before the pay server runs, the request fails and the error toast is expected.
        waitFor("the error toast", () -> "访问错误".equals(ShadowToast.getTextOfLatestToast()));

        mHost.startPayStandIn();
        // The order is created before the activity resumes; its answer waits on the main looper.
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class).create();
        // Plain sleeps do not idle the main looper, so the order's queued answer waits until the
        // lifecycle steps below.
        for (long end = System.currentTimeMillis() + 30000; PaySDK.getInstance(mApp).getOrderId() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        pay.start().postCreate(null).resume().visible();
        assertEquals(mApp.getString(R.string.app_name) + "内购", pay.get().getSupportActionBar().getTitle());
        Intent payment = TestHost.nextStarted();
        String orderId = PaySDK.getInstance(mApp).getOrderId();
        // Pausing stands for leaving the pay activity while the payment page is open.
        pay.pause();
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        // The payment page's WebView is the first child of the content view, and its URL carries
        // the app id and this order id.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://pay.sdkhost.example/showpay?appId=" + mApp.getPackageName() + "&orderId=" + orderId,
                shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // Resuming queries the order; unpaid, it shows close (positive) and refresh (negative).
        pay.resume();
        AlertDialog unpaid = waitForDialog(null);
        assertEquals(Arrays.asList("关闭", "刷新"), buttons(unpaid));
        // Refresh makes a second query, counted in the pay server's log, and shows a new dialog.
        click(unpaid, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog again = waitForDialog(unpaid);
        waitFor("query 2", () -> mHost.standInRequests("/api/order/query?orderId=" + orderId) == 2);
        // Close finishes the pay activity.
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertTrue(pay.get().isFinishing());

        // Opened again: the stored order is queried, and, unpaid, a new payment starts.
        Robolectric.buildActivity(PayActivity.class).setup();
        assertEquals(PaymentActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        waitFor("query 3", () -> mHost.standInRequests("/api/order/query?orderId=" + orderId) == 3);
        assertNotEquals(orderId, PaySDK.getInstance(mApp).getOrderId());
    }

    @Test
    public void activationShowsEmptyAndRefusedCodes() throws Exception {
        mHost.startPayStandIn();
        WelcomeActivity welcome = startWithPrice(true);
        // An empty code is refused locally, with an error on the input layout.
        AlertDialog dialog = activate(welcome, "");
        TextInputLayout input = (TextInputLayout) dialog.findViewById(R.id.input_layout);
        assertEquals("激活码不能为空", String.valueOf(input.getError()));

        ((EditText) dialog.findViewById(R.id.input)).setText("CODE1234");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The server's refusal arrives asynchronously; the dialog stays open and the app stays
        // unpaid.
        waitFor("the refusal", () -> "无效激活码".equals(String.valueOf(input.getError())));
        assertTrue(dialog.isShowing());
        assertFalse(Constants.isPro(welcome));
    }

    @Test
    public void paidActivationStoresAndShowsTheCode() throws Exception {
        Map<String, String> paid = new ConcurrentHashMap<>();
        paid.put("/api/price", "{\"price\":6.0}");
        paid.put("/api/active", "{\"code\":0,\"deviceId\":\"device-1\"}");
        // A route map on port 80 replaces the Python server for the paid path: code 0 accepts the
        // activation.
        mHost.serve(80, paid);
        WelcomeActivity welcome = startWithPrice(true);
        AlertDialog active = activate(welcome, "PAID1234");
        // The success dialog replaces the activation dialog and shows the code; the remove-ad
        // button hides.
        AlertDialog success = waitForDialog(active);
        assertTrue(((TextView) success.findViewById(android.R.id.message)).getText().toString().contains("你的激活码: PAID1234"));
        assertEquals(View.GONE, welcome.findViewById(R.id.remove_ad).getVisibility());

        // The negative button copies the code to the clipboard.
        click(success, AlertDialog.BUTTON_NEGATIVE);
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PAID1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Saving needs storage permission; the positive button writes a JPEG named after the code
        // into the app folder and leaves the dialog open.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(success, AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(Constants.getAppFolder(), "PAID1234.jpg").length() > 0);
        assertTrue(success.isShowing());
        // Only the neutral button closes the success dialog.
        click(success, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(success.isShowing());

        // Kept for the next start, and listed on the About page after the about text.
        TestHost.resetSingletons();
        assertTrue(Constants.isPro(mApp));
        welcome.findViewById(R.id.contact).performClick();
        AboutActivity about = (AboutActivity) TestHost.startNext(AboutActivity.class);
        // Index 0 is the about text, so the code's label and value follow at 1 and 2.
        assertEquals(Arrays.asList("激活码", "PAID1234"), TestHost.texts(about.findViewById(android.R.id.content)).subList(1, 3));
    }

    @Test
    public void activeStatusMapsTheServersAnswer() throws Exception {
        Map<String, String> routes = new ConcurrentHashMap<>();
        // An empty route map answers every path with 404 and "{}".
        mHost.serve(80, routes);
        // With no stored activation the status is INACTIVE.
        assertEquals(ActiveStatus.INACTIVE, PaySDK.getInstance(mApp).getActiveStatus().blockingFirst());

        LocalModel stored = new LocalModel();
        stored.activeCode = "CODE1234";
        stored.deviceId = "device-1";
        stored.save(mApp);
        // The saved model is read only by a new PaySDK instance.
        TestHost.resetSingletons();
        // The server's code maps to status: 0 ACTIVE, 1 INACTIVE, 2 OTHER_LOGIN.
        routes.put("/api/active/status", "{\"code\":0}");
        assertEquals(ActiveStatus.ACTIVE, PaySDK.getInstance(mApp).getActiveStatus().blockingFirst());
        routes.put("/api/active/status", "{\"code\":1}");
        assertEquals(ActiveStatus.INACTIVE, PaySDK.getInstance(mApp).getActiveStatus().blockingFirst());
        routes.put("/api/active/status", "{\"code\":2}");
        assertEquals(ActiveStatus.OTHER_LOGIN, PaySDK.getInstance(mApp).getActiveStatus().blockingFirst());
        // After the last answer, OTHER_LOGIN, a new instance is expected to report isActive as
        // false.
        TestHost.resetSingletons();
        assertFalse(PaySDK.getInstance(mApp).isActive());
    }
}
