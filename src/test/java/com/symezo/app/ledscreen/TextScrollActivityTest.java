/*
 * Robolectric tests of the text scroll settings screen and the play screen its preview opens. Each
 * test drives the controls the way a user would: drag and pick call the same listeners a touch
 * would, and a click on the preview records an intent that play then starts. BitmapSurface gives a
 * TextScrollView a bitmap to draw into, which the test polls every 50 ms for up to 30 s, because
 * drawing runs apart from the test thread. restart tears the screen down and builds a new one, so
 * any value that survives it must have come from storage. PaySDK's static instance is cleared
 * after each test so no purchase state carries over.
 */
package com.symezo.app.ledscreen;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sevenheaven.iosswitch.ShSwitchView;
import com.symezo.app.ledscreen.models.BorderMarqueeData;
import com.symezo.app.ledscreen.models.TextScrollData;
import com.symezo.app.ledscreen.views.TextScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import io.github.pritavio.colorslider.ColorPickerDialog;
import io.github.pritavio.colorslider.ColorView;
import io.github.pritavio.pay.PaySDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The glowing text scroll: its settings screen (from WelcomeActivity's text_scroll button) and
 * the full-screen play it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextScrollActivityTest {
    /**
     * The activities read the same shared preferences written through this application, so a test
     * can seed settings ("Config", "pay_sdk") before a screen starts.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The test at 190 also calls this mid-test, after writing the pay_sdk keys, so the next use of
     * PaySDK does not find the instance built before those keys existed.
     */
    @After
    public void forgetPurchase() throws Exception {
        // PaySDK keeps its state in a static instance, which outlives the test's preferences.
        Field instance = PaySDK.class.getDeclaredField("sInstance");
        // getDeclaredField also returns non-public fields, but set on one throws
        // IllegalAccessException unless access is opened first.
        instance.setAccessible(true);
        // The target object is null because the field is static.
        instance.set(null, null);
    }

    /**
     * Sets every control once, checks that the live preview draws the result, then restarts twice
     * to check that each value is restored.
     */
    @Test
    public void everySettingReachesThePreviewAndIsThereAfterARestart() throws Exception {
        ActivityController<TextScrollActivity> controller = Robolectric.buildActivity(TextScrollActivity.class).setup().visible();
        TextScrollActivity activity = controller.get();
        TextScrollView preview = activity.findViewById(R.id.text_scroll);
        // From here on the preview draws into surface.bitmap, which the loop below reads.
        BitmapSurface surface = BitmapSurface.attach(preview);

        ((EditText) activity.findViewById(R.id.text)).setText("I");
        activity.findViewById(R.id.directionStatic).performClick();
        activity.findViewById(R.id.brushNormal).performClick();
        drag(activity, R.id.speedSeekbar, 3);
        drag(activity, R.id.fontSizeSeekbar, 10);
        pick(activity, R.id.fontColor, Color.GREEN);
        pick(activity, R.id.bgColor, Color.BLUE);
        // One click turns the border on; the check at 112 expects it on after the restart.
        activity.findViewById(R.id.switchBorder).performClick();
        pick(activity, R.id.borderPrimaryColor, Color.RED);
        pick(activity, R.id.borderAccentColor, Color.YELLOW);
        drag(activity, R.id.borderWidth, 4);
        drag(activity, R.id.borderSpeed, 5);
        drag(activity, R.id.borderRadius, 20);

        // The preview draws the background, the text in its colour and the border at the edge.
        Bitmap bitmap = surface.bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        long end = System.currentTimeMillis() + 30000;
        boolean drawn = false;
        // Polls until a frame passes all three checks or 30 s have passed; drawn stays false on
        // timeout and the assert below fails.
        while (!drawn && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            boolean green = false;
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, h / 2);
                // Somewhere on the middle row the text must be pure-ish green; yellow (red 255)
                // fails the red < 50 test, so border pixels cannot pass for text.
                green |= Color.green(c) > 200 && Color.red(c) < 50 && Color.blue(c) < 50;
            }
            // Two pixels below the top edge, near the middle, the border is expected. RED (255, 0,
            // 0) and YELLOW (255, 255, 0) both have red > 200 and blue < 50, so either marquee
            // colour passes.
            int edge = bitmap.getPixel(w / 2, 2);
            // The pixel at a quarter of the width must be exactly the background. The single "I"
            // is expected to leave that point uncovered.
            drawn = green && bitmap.getPixel(w / 4, h / 2) == Color.BLUE
                    && Color.alpha(edge) == 255 && Color.red(edge) > 200 && Color.blue(edge) < 50;
        }
        // Called before the assert so the preview stops drawing even when the assert fails.
        preview.surfaceDestroyed(surface);
        assertTrue("preview shows text, background and border", drawn);

        // The new activity shares no fields with the old one, so each check below can pass only if
        // the value was saved and read back.
        controller = restart(controller);
        activity = controller.get();
        assertEquals("I", ((EditText) activity.findViewById(R.id.text)).getText().toString());
        assertEquals(R.id.directionStatic, ((RadioGroup) activity.findViewById(R.id.directionGroup)).getCheckedRadioButtonId());
        assertEquals(R.id.brushNormal, ((RadioGroup) activity.findViewById(R.id.brushGroup)).getCheckedRadioButtonId());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.speedSeekbar)).getProgress());
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.fontSizeSeekbar)).getProgress());
        assertEquals("文字大小 40", ((TextView) activity.findViewById(R.id.fontSizeText)).getText().toString());
        assertEquals(Color.GREEN, ((ColorView) activity.findViewById(R.id.fontColor)).getColor());
        assertEquals(Color.BLUE, ((ColorView) activity.findViewById(R.id.bgColor)).getColor());
        assertTrue(((ShSwitchView) activity.findViewById(R.id.switchBorder)).isOn());
        assertEquals(Color.RED, ((ColorView) activity.findViewById(R.id.borderPrimaryColor)).getColor());
        assertEquals(Color.YELLOW, ((ColorView) activity.findViewById(R.id.borderAccentColor)).getColor());
        assertEquals(4, ((SeekBar) activity.findViewById(R.id.borderWidth)).getProgress());
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.borderSpeed)).getProgress());
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.borderRadius)).getProgress());
        // Flash was never touched, so it must still be off.
        assertFalse(((ShSwitchView) activity.findViewById(R.id.switchFlash)).isOn());

        // Flash and colour change; while the colour changes by itself, no colour is picked.
        activity.findViewById(R.id.switchFlash).performClick();
        activity.findViewById(R.id.switchChangeColor).performClick();
        drag(activity, R.id.changeColorIntervalSeekbar, 2);
        // While the colour changes by itself, the font colour picker is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fontColorContainer).getVisibility());
        // The preview's data must follow the switch at once, before any restart.
        assertTrue(((TextScrollView) activity.findViewById(R.id.text_scroll)).getTextScrollData().isChangeColorEnable());

        controller = restart(controller);
        activity = controller.get();
        assertTrue(((ShSwitchView) activity.findViewById(R.id.switchFlash)).isOn());
        assertTrue(((ShSwitchView) activity.findViewById(R.id.switchChangeColor)).isOn());
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.changeColorIntervalSeekbar)).getProgress());
        // The layout after a restart must match the saved switches, not only the switch clicks
        // made in this instance.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changeColorIntervalContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bgColorContainer).getVisibility());
        // Closed, the screen stops the preview's colour timer, which would outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * A tap on the preview must start the play screen with the saved text and the default
     * brightness. The first frame must then come within a second.
     */
    @Test
    public void aTapOnThePreviewPlaysTheSavedTextFullScreen() throws Exception {
        ActivityController<TextScrollActivity> controller = Robolectric.buildActivity(TextScrollActivity.class).setup().visible();
        TextScrollActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.text)).setText("Hi");
        pick(activity, R.id.bgColor, Color.BLUE);

        activity.findViewById(R.id.text_scroll).performClick();
        TextScrollPlayActivity play = play(controller);

        TextScrollView view = play.findViewById(R.id.text_scroll);
        assertEquals("Hi", view.getTextScrollData().getText());
        // "Config/brightness" is unset, which means full brightness.
        assertEquals(1.0f, play.getWindow().getAttributes().screenBrightness, 0f);
        // A one-element array, because the lambda can only capture an effectively final variable;
        // -1 marks that no interval has been seen yet.
        long[] firstInterval = {-1};
        // Keeps the first interval only: once set it is no longer negative, so later frames leave
        // it alone.
        view.setOnUpdateListener((bitmap, interval, progress, loop) -> firstInterval[0] = firstInterval[0] < 0 ? interval : firstInterval[0]);
        BitmapSurface surface = BitmapSurface.attach(view);
        long end = System.currentTimeMillis() + 30000;
        // The corner pixel (1, 1) is expected to be background, not text.
        while (surface.bitmap.getPixel(1, 1) != Color.BLUE && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        view.surfaceDestroyed(surface);
        assertEquals(Color.BLUE, surface.bitmap.getPixel(1, 1));
        // The first frame's interval counts from the draw thread's start.
        assertTrue("first interval " + firstInterval[0], firstInterval[0] >= 0 && firstInterval[0] < 1000);
    }

    /**
     * With the border on and no purchase, a tap must show the pro tips dialog instead of playing.
     * Once the purchase keys exist, the same tap must play with the border.
     */
    @Test
    public void theBorderMarqueePlaysOnlyForPro() throws Exception {
        // Written before any screen starts, so the play screen built at 181 reads brightness 1.
        mApp.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putInt("brightness", 1).commit();
        ActivityController<TextScrollActivity> controller = Robolectric.buildActivity(TextScrollActivity.class).setup().visible();
        TextScrollActivity activity = controller.get();
        activity.findViewById(R.id.switchBorder).performClick();

        activity.findViewById(R.id.text_scroll).performClick();
        // The tap must start no activity; Robolectric would have recorded one here.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.border_marquee_pro_tips),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Opened anyway, the play screen leaves the border out for a user who is not pro.
        controller.pause();
        // Built without an intent, as a direct open of the play screen would be.
        TextScrollPlayActivity play = Robolectric.buildActivity(TextScrollPlayActivity.class).setup().get();
        assertNull(((TextScrollView) play.findViewById(R.id.text_scroll)).getBorderMarqueeData());
        // Brightness 1 follows the phone: the window's brightness is left alone.
        assertNotEquals(1.0f, play.getWindow().getAttributes().screenBrightness, 0f);

        // Paid (set by the test alone): the tap plays, with the border.
        controller.resume();
        // The test treats these two keys as enough to count as paid.
        mApp.getSharedPreferences("pay_sdk", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "test-device").putString("activeCode", "test-code").commit();
        // Drops the PaySDK instance so the keys just written are seen.
        forgetPurchase();
        activity.findViewById(R.id.text_scroll).performClick();
        play = play(controller);
        assertTrue(((TextScrollView) play.findViewById(R.id.text_scroll)).getBorderMarqueeData().isEnable());
    }

    /**
     * Saves every TextScrollData field and every text scroll border field, then reads them back
     * through new instances.
     */
    @Test
    public void everyFieldIsSavedAndReadBack() {
        TextScrollData data = TextScrollData.getData(mApp);
        data.setText("a\nb");
        data.setDirection(TextScrollData.RIGHT);
        data.setSpeed(TextScrollData.SPEEDS[4]);
        data.setFontColor(Color.CYAN);
        data.setBgColor(Color.GRAY);
        data.setBrush(TextScrollData.BRUSH_BLUR);
        data.setFlash(true);
        data.setFontSize(TextScrollData.MAX_FONT_SIZE);
        data.setChangeColorEnable(true);
        // Set as 300 but read back as an index: 300 must map to index 2 in the interval table.
        data.setChangeColorInterval(300);
        data.save(mApp);
        TextScrollData read = TextScrollData.getData(mApp);
        assertEquals("a\nb", read.getText());
        assertEquals(TextScrollData.RIGHT, read.getDirection());
        assertEquals(TextScrollData.SPEEDS[4], read.getSpeed(), 0f);
        assertEquals(Color.CYAN, read.getFontColor());
        assertEquals(Color.GRAY, read.getBgColor());
        assertEquals(TextScrollData.BRUSH_BLUR, read.getBrush());
        assertTrue(read.isFlash());
        assertEquals(TextScrollData.MAX_FONT_SIZE, read.getFontSize());
        assertTrue(read.isChangeColorEnable());
        assertEquals(2, read.getChangeColorIntervalIndex());

        BorderMarqueeData border = new BorderMarqueeData();
        border.setEnable(true);
        border.setPrimaryColor(Color.WHITE);
        border.setAccentColor(Color.GREEN);
        border.setWidthRatio(0.04f);
        border.setSpeed(7f);
        border.setRadiusRatio(0.3f);
        // Saved under the text scroll's own keys; the check at the end shows the art scroll's
        // border stays disabled.
        BorderMarqueeData.saveTextScrollData(mApp, border);
        BorderMarqueeData readBorder = BorderMarqueeData.getTextScrollData(mApp);
        assertTrue(readBorder.isEnable());
        assertEquals(Color.WHITE, readBorder.getPrimaryColor());
        assertEquals(Color.GREEN, readBorder.getAccentColor());
        assertEquals(0.04f, readBorder.getWidthRatio(), 0f);
        assertEquals(7f, readBorder.getSpeed(), 0f);
        assertEquals(0.3f, readBorder.getRadiusRatio(), 0f);
        // The art scroll keeps its own border.
        assertFalse(BorderMarqueeData.getArtScrollData(mApp).isEnable());
    }

    /** As the system does when the preview's tap starts the play screen. */
    private TextScrollPlayActivity play(ActivityController<TextScrollActivity> controller) {
        // Takes the intent the preview's tap recorded; if none was recorded it is null and the
        // next line throws.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(TextScrollPlayActivity.class.getName(), intent.getComponent().getClassName());
        // Pauses the settings screen before the play screen starts, as happens when another
        // activity comes to the front.
        controller.pause();
        TextScrollPlayActivity play = Robolectric.buildActivity(TextScrollPlayActivity.class, intent).setup().visible().get();
        // Runs whatever the play screen posted to the main thread while starting, so the checks
        // see its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return play;
    }

    private static ActivityController<TextScrollActivity> restart(ActivityController<TextScrollActivity> controller) {
        // A full teardown, so the old instance runs its pause, stop and destroy steps before the
        // new one is built.
        controller.pause().stop().destroy();
        return Robolectric.buildActivity(TextScrollActivity.class).setup().visible();
    }

    /** A drag of the bar to progress, as the user makes it. */
    private static void drag(TextScrollActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // setProgress on its own reports the change with fromUser false, which a listener may
        // ignore.
        bar.setProgress(progress);
        // Reports the same progress again with fromUser true, as a finger drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /** A tap on the colour view, then a pick of color in the picker it opens. */
    private static void pick(TextScrollActivity activity, int id, int color) {
        activity.findViewById(id).performClick();
        // The cast assumes the click opened a ColorPickerDialog and that it is the most recent
        // dialog.
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Passes the colour to the dialog's listener, as a choice made in the picker would.
        dialog.getOnColorChangedListener().onColorChanged(color);
        // Dismissed so the picker is no longer showing over the screen for the steps that follow.
        dialog.dismiss();
    }
}
