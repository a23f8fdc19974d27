/*
 * Checks launch cadence, the Welcome menu, the rating prompt and the lock-screen display under
 * Robolectric, with every test starting from reset library singletons and an unpaid activation.
 * Launch behaviour is read from whether Welcome's start intent exists right after
 * SplashActivity.create() or only after the main looper runs. The rating tests reuse one
 * WelcomeActivity per test and call Ratier.rateApp on it to stand for later launches. The
 * lock-screen test turns the feature on through the art list settings, runs LockScreenService by
 * hand, and fires screen-off broadcasts to see which display activity each lock-screen type
 * starts. Online switches are written straight into the online-parameter preferences.
 */
package com.symezo.app.ledscreen;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.symezo.app.ledscreen.db.DBHelper;
import com.symezo.app.ledscreen.events.ActiveSuccessEvent;
import com.symezo.app.ledscreen.models.ArtData;
import com.symezo.app.ledscreen.services.LockScreenService;

import io.github.pritavio.pay.PaySDK;
import io.github.pritavio.pay.models.LocalModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch cadence, the Welcome menu, the rating prompt and the lock-screen display.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMenuLockScreenTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // resetSingletons nulls the DBHelper, PaySDK, OnlineParams and MyAppInfos statics and
        // destroys the Updater, so state from an earlier test cannot leak in.
        mApp = RuntimeEnvironment.getApplication();
        TestHost.resetSingletons();
        setPro(false);
    }

    @After
    public void tearDown() throws Exception {
        // A current ArtData left set would change which art a later screen-off shows.
        ArtData.setCurrentArtData(null);
        setPro(false);
    }

    /** Only test code may set paid: it stores an activation and makes PaySDK load it anew. */
    private void setPro(boolean pro) throws Exception {
        // Both fields are set together for pro and both null otherwise.
        LocalModel model = new LocalModel();
        model.activeCode = pro ? "code" : null;
        model.deviceId = pro ? "device" : null;
        // Saving must come before clearing sInstance, so the next PaySDK.getInstance builds a new
        // instance that reads this model.
        model.save(mApp);
        Field instance = PaySDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void setOnlineParam(String key, String value) {
        // commit, not apply, so the value is written before the next line reads it.
        mApp.getSharedPreferences("pritavio_online_params", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private void idle() {
        // Runs every task posted to the main looper, such as delayed starts and dialog callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches n times: 'A' where Welcome came only after the splash ad request ended, '-' where at once. */
    private String launches(int n) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Only create() is called, so any intent present now was started synchronously during
            // onCreate.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
            Intent atOnce = shadowOf(mApp).getNextStartedActivity();
            // When nothing started at once, idling lets the posted work that ends the ad request
            // run and start Welcome.
            idle();
            Intent next = atOnce != null ? atOnce : shadowOf(mApp).getNextStartedActivity();
            assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            // For example, "--A" means only the third launch waited for the ad request.
            result.append(atOnce == null ? 'A' : '-');
        }
        return result.toString();
    }

    @Test
    public void launchShowsSplashAdEveryThirdTimeThenGoesToWelcome() throws Exception {
        // The launch count carries across calls within the test, so later checks continue from
        // launch 7.
        assertEquals("--A--A", launches(6));
        // Rules: no ad when the online switch is off, a zero cadence falls back to 3, never for pro.
        setOnlineParam("showAd", "false");
        assertEquals("---", launches(3));
        setOnlineParam("showAd", "true");
        setOnlineParam("splashADPerLaunch", "0");
        // With a zero cadence the third launch of the batch again waits, as with the default of 3.
        assertEquals("--A", launches(3));
        setPro(true);
        assertEquals("---", launches(3));
    }

    private WelcomeActivity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void menuButtonsOpenTheirScreensAndRemoveAdFollowsTheRules() throws Exception {
        WelcomeActivity welcome = welcome();
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        // Welcome asks for storage and phone-state permissions together on creation, with request
        // code 1000.
        assertEquals(1000, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(asked.requestedPermissions));

        int[] buttons = {R.id.led_scroll, R.id.art_scroll, R.id.text_scroll, R.id.clock, R.id.contact};
        Class<?>[] screens = {MainActivity.class, ArtListActivity.class, TextScrollActivity.class,
                ClockActivity.class, AboutActivity.class};
        // buttons and screens are parallel arrays: clicking buttons[i] must start screens[i].
        for (int i = 0; i < buttons.length; i++) {
            welcome.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        }
        welcome.findViewById(R.id.rate_us).performClick();
        // Rating wraps the store view intent in a chooser, so the store link is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("market://details?id=" + mApp.getPackageName(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        View removeAd = welcome.findViewById(R.id.remove_ad);
        assertEquals(View.VISIBLE, removeAd.getVisibility());
        removeAd.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The activation event goes through the default EventBus; idling lets any main-thread
        // delivery and view update finish before the check.
        EventBus.getDefault().post(new ActiveSuccessEvent());
        idle();
        assertEquals(View.GONE, removeAd.getVisibility());

        // Hidden when payments are switched off online, when ads are off, and for pro.
        setOnlineParam("payEnable", "false");
        // Each welcome() builds a new activity, so visibility is recomputed from the current
        // online params and pro state.
        assertEquals(View.GONE, welcome().findViewById(R.id.remove_ad).getVisibility());
        setOnlineParam("payEnable", "true");
        setOnlineParam("showAd", "false");
        assertEquals(View.GONE, welcome().findViewById(R.id.remove_ad).getVisibility());
        setOnlineParam("showAd", "true");
        assertEquals(View.VISIBLE, welcome().findViewById(R.id.remove_ad).getVisibility());
        setPro(true);
        assertEquals(View.GONE, welcome().findViewById(R.id.remove_ad).getVisibility());
    }

    /**
     * Created by the first ratingPrompt call; JUnit makes a new test instance per test, so each
     * test starts with null.
     */
    private WelcomeActivity mWelcome;

    /**
     * One launch: the first starts Welcome, later ones make only Welcome's call to the prompt, as
     * starting Welcome again and again is slow. Answers the rating prompt shown, or null.
     */
    private AlertDialog ratingPrompt() {
        // The prompt is detected by the latest dialog's identity changing, so an older dialog
        // still showing does not count.
        Dialog before = ShadowDialog.getLatestDialog();
        if (mWelcome == null) {
            mWelcome = welcome();
        } else {
            // Calling the prompt logic directly stands for one more launch without building
            // another activity.
            Ratier.rateApp(mWelcome);
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : (AlertDialog) latest;
    }

    private void assertNoPromptFor(int launches) {
        for (int i = 0; i < launches; i++) {
            assertNull(ratingPrompt());
        }
    }

    @Test
    public void ratingPromptComesAfterFiveLaunchesAndRemembersLaterAndNever() {
        // Calls one to four show nothing; the fifth shows the prompt.
        assertNoPromptFor(4);
        AlertDialog prompt = ratingPrompt();
        assertTrue(prompt.isShowing());
        // After "later", calls six to nine stay silent and the tenth prompts again.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNoPromptFor(4);
        // The negative answer is expected to stop prompts for good.
        ratingPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNoPromptFor(1); // the count is past five, so only the remembered choice keeps it away
    }

    @Test
    public void ratingOpensTheMarketOnceAndIsNotAskedAgain() {
        assertNoPromptFor(4);
        // The positive answer opens the store through a chooser and is expected to end all
        // prompts.
        ratingPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals("market://details?id=" + mApp.getPackageName(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertNoPromptFor(1);
    }

    private Intent screenOff() {
        // Clearing queued starts makes the returned intent come from this broadcast only.
        shadowOf(mApp).clearNextStartedActivities();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Null means the broadcast started no display activity.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void screenOffShowsTheChosenDisplayOverTheLockScreen() {
        ArtListActivity artList = Robolectric.buildActivity(ArtListActivity.class).setup().get();
        // Opening settings posts work, so idle before touching the switch inside it.
        artList.findViewById(R.id.settings).performClick();
        idle();
        artList.findViewById(R.id.switchLockScreen).performClick();
        assertEquals(Constants.LockScreenType.ArtText, Constants.getLockScreenType(mApp));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(mApp).getNextStartedActivity().getAction());

        WelcomeActivity welcome = welcome();
        // A new Welcome sees the lock screen enabled, so it shows the close button and starts
        // LockScreenService.
        View close = welcome.findViewById(R.id.closeLockScreen);
        assertEquals(View.VISIBLE, close.getVisibility());
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the started service, so it is built and given one start command
        // here.
        Robolectric.buildService(LockScreenService.class, service).create().startCommand(0, 1);

        // Speed 25 and scroll off go in the art list preferences and are expected back as the
        // intent's extras.
        mApp.getSharedPreferences(ArtListActivity.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt(ArtListActivity.PREF_SPEED, 25).putBoolean(ArtListActivity.PREF_SCROLL, false).commit();
        assertNull(screenOff()); // no art stored yet
        // After a fresh start no art is current: the first stored one plays.
        ArtData stored = new ArtData();
        stored.setData(mApp.getFilesDir() + "/stored.png");
        DBHelper.getInstance(mApp).insertArt(stored);
        // With no current art, the first stored ArtData is the one sent in the "artData" extra.
        assertEquals(stored.getData(), ((ArtData) screenOff().getSerializableExtra("artData")).getData());
        ArtData art = new ArtData();
        art.setData(mApp.getFilesDir() + "/art.png");
        ArtData.setCurrentArtData(art);
        // Once current art is set, it is shown instead of the stored one.
        Intent shown = screenOff();
        assertEquals(ArtPlayActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(art.getData(), ((ArtData) shown.getSerializableExtra("artData")).getData());
        assertEquals(25, shown.getIntExtra("speed", -1));
        assertFalse(shown.getBooleanExtra("scroll", true));
        ArtPlayActivity play = Robolectric.buildActivity(ArtPlayActivity.class, shown).setup().get();
        assertFalse(play.isFinishing());
        // The play window must carry FLAG_SHOW_WHEN_LOCKED to appear over the lock screen.
        assertTrue((play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

        // Switching the type to LEDText changes the display to LEDScreenActivity with the first
        // LED text's id.
        Constants.setLockScreenType(mApp, Constants.LockScreenType.LEDText);
        shown = screenOff();
        assertEquals(LEDScreenActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(DBHelper.getInstance(mApp).getAllLEDText().get(0).getId(),
                shown.getIntExtra("com.symezo.app.ledscreen.LEDTEXT_ID", -1));

        // Closing the lock screen hides the button and stops screen-off from starting any display.
        close.performClick();
        assertEquals(View.GONE, close.getVisibility());
        assertNull(screenOff());
    }
}
