/*
 * Drives the clock screens end to end under Robolectric. Settings are changed by clicking rows and
 * colour-picker swatches in ClockActivity. They are then checked in three places: the preview's
 * pixels, the ClockConfig and Config shared preferences, and a rebuilt activity. Preview and
 * full-screen ClockSurfaceViews draw into a BitmapSurface. Its bitmap is copied by pixels under
 * the surface's lock and tested inside waitFor conditions until the expected frame appears. The
 * helpers at the end find swatches by colour, count selected children and measure ink, meaning the
 * columns whose pixels differ from a known background colour.
 */
package com.symezo.app.ledscreen;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.symezo.app.ledscreen.models.ClockConfig;
import com.symezo.app.ledscreen.views.ClockSurfaceView;
import com.symezo.app.ledscreen.views.widget.ColorSelectionRow;
import com.symezo.app.ledscreen.views.widget.SwitchRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import io.github.pritavio.colorslider.ColorView;

import static com.symezo.app.ledscreen.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The LED clock: its settings (ClockActivity, from the Welcome menu) and the full-screen clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ClockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsReachPreviewAndAreBackAfterRestart() throws Exception {
        // Clicking the Welcome menu's clock entry only records the start request; the recorded
        // intent then builds ClockActivity as the menu would open it.
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.clock).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<ClockActivity> controller = Robolectric.buildActivity(ClockActivity.class, intent).setup().visible();
        ClockActivity clock = controller.get();
        ClockSurfaceView preview = clock.findViewById(R.id.clockSurfaceView);
        // The preview is given a bitmap surface before any setting changes, so its frames can be
        // read.
        BitmapSurface surface = BitmapSurface.attach(preview);

        clock.findViewById(R.id.showSecondSh).findViewById(R.id.switchBtn).performClick();
        clock.findViewById(R.id.randomPositionSwitch).findViewById(R.id.switchBtn).performClick();
        // The background row's swatch opens a colour picker dialog, which pick then searches for
        // the blue swatch.
        clock.findViewById(R.id.bgColorView).findViewById(R.id.colorView).performClick();
        pick(Color.BLUE);
        clock.findViewById(R.id.brightness_phone).performClick();
        assertEquals(Color.BLUE, ((ColorSelectionRow) clock.findViewById(R.id.bgColorView)).getColor());
        // The top-left pixel is background, so it turning blue shows the picked colour reached the
        // drawn preview, not just the row.
        waitFor("the clock", () -> pixels(surface)[0] == Color.BLUE);
        // The surface is torn down first, then pause, stop and destroy; the preferences are read
        // only after this.
        preview.surfaceDestroyed(surface);
        controller.pause().stop().destroy();

        SharedPreferences saved = app.getSharedPreferences("ClockConfig", Context.MODE_PRIVATE);
        // Each default passed to getBoolean or getInt is the opposite of the expected value, so a
        // key that was never written fails instead of passing by accident.
        assertTrue(saved.getBoolean("showSecond", false));
        assertFalse(saved.getBoolean("randomPosition", true));
        assertEquals(Color.BLUE, saved.getInt("bgColor", 0));
        // Brightness lives in the shared Config preferences rather than in ClockConfig, with the
        // phone option stored as 1.
        assertEquals(1, app.getSharedPreferences("Config", Context.MODE_PRIVATE).getInt("brightness", 0));

        // Rebuilding from the same intent checks that each row is restored from storage, including
        // the date switch this test never touched.
        ClockActivity again = Robolectric.buildActivity(ClockActivity.class, intent).setup().get();
        assertTrue(((SwitchRow) again.findViewById(R.id.showSecondSh)).isOn());
        assertFalse(((SwitchRow) again.findViewById(R.id.randomPositionSwitch)).isOn());
        assertTrue(((SwitchRow) again.findViewById(R.id.showDateSh)).isOn());
        assertEquals(Color.BLUE, ((ColorSelectionRow) again.findViewById(R.id.bgColorView)).getColor());
        assertEquals(R.id.brightness_phone, ((RadioGroup) again.findViewById(R.id.brightnessRadioGroup)).getCheckedRadioButtonId());
        // A player started without an intent still applies the stored phone brightness:
        // BRIGHTNESS_OVERRIDE_NONE leaves the window to the system setting.
        ClockPlayActivity player = Robolectric.buildActivity(ClockPlayActivity.class).setup().get();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, player.getWindow().getAttributes().screenBrightness, 0);
    }

    @Test
    public void tappingPreviewPlaysChosenPresetFullScreen() throws Exception {
        ActivityController<ClockActivity> controller = Robolectric.buildActivity(ClockActivity.class).setup().visible();
        ClockActivity clock = controller.get();
        ViewGroup presets = clock.findViewById(R.id.presetColorContainer);
        // The third preset, index 2, sets both colours at once; its font colour must equal the
        // color3Font resource.
        presets.getChildAt(2).performClick();
        int text = ((ColorSelectionRow) clock.findViewById(R.id.textColorView)).getColor();
        // Both colours are captured before the tap so the full-screen frame can be checked against
        // them.
        int bg = ((ColorSelectionRow) clock.findViewById(R.id.bgColorView)).getColor();
        assertEquals(app.getResources().getColor(R.color.color3Font), text);
        clock.findViewById(R.id.clockSurfaceView).performClick();
        // The settings screen is paused as when leaving it, and the start request is then read
        // from the application's record.
        controller.pause();

        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockPlayActivity.class.getName(), play.getComponent().getClassName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(play.getComponent(), 0);
        // Orientation is checked in the manifest's ActivityInfo for the started component.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
        ActivityController<ClockPlayActivity> player = Robolectric.buildActivity(ClockPlayActivity.class, play).setup().visible();
        assertTrue((player.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Brightness "maximum", the default.
        assertEquals(1.0f, player.get().getWindow().getAttributes().screenBrightness, 0);
        ClockSurfaceView view = player.get().findViewById(R.id.clockSurfaceView);
        BitmapSurface surface = BitmapSurface.attach(view);
        // The frame must have the preset background at the top-left and the preset text colour,
        // matched exactly, somewhere in the whole frame.
        waitFor("the clock", () -> pixels(surface)[0] == bg && contains(pixels(surface), text));
        view.surfaceDestroyed(surface);
        player.pause().stop().destroy();
    }

    @Test
    public void presetsKeepAtMostOneSelectedAndNoneForCustomColours() {
        ActivityController<ClockActivity> controller = Robolectric.buildActivity(ClockActivity.class).setup().visible();
        ClockActivity clock = controller.get();
        ViewGroup presets = clock.findViewById(R.id.presetColorContainer);
        // Six swatches are expected, so indices 0 to 5 are valid below.
        assertEquals(6, presets.getChildCount());
        presets.getChildAt(0).performClick();
        presets.getChildAt(4).performClick();
        // After two taps only the last preset stays selected.
        assertEquals(1, selected(presets));
        assertTrue(presets.getChildAt(4).isSelected());
        // The expected font colour is read from the swatch itself.
        int font = ((ColorView) presets.getChildAt(4)).getColor();

        // a colour of one's own: no preset stays selected, and the last one can be chosen again
        clock.findViewById(R.id.textColorView).findViewById(R.id.colorView).performClick();
        // White is a colour outside the presets, so selected must then find none.
        pick(Color.WHITE);
        assertEquals(0, selected(presets));
        // Tapping the preset chosen last must apply it again even though it was the previous
        // choice.
        presets.getChildAt(4).performClick();
        assertEquals(font, ((ColorSelectionRow) clock.findViewById(R.id.textColorView)).getColor());

        // after a restart the stored pair marks its preset, a custom pair none
        controller.pause();
        // The pause above stored preset 4's pair, so the rebuilt activity marks that preset alone.
        ViewGroup restored = Robolectric.buildActivity(ClockActivity.class).setup().get().findViewById(R.id.presetColorContainer);
        assertTrue(restored.getChildAt(4).isSelected());
        assertEquals(1, selected(restored));
        // Saving through ClockConfig pairs preset 4's font with black, a pair the assertion below
        // expects to match no preset.
        new ClockConfig(font, Color.BLACK, false, true, true).save(app);
        ViewGroup custom = Robolectric.buildActivity(ClockActivity.class).setup().get().findViewById(R.id.presetColorContainer);
        assertEquals(0, selected(custom));
    }

    @Test
    public void pickerSlidersFollowQuickPresetsAndRedrawTracks() {
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().visible().get();
        clock.findViewById(R.id.textColorView).findViewById(R.id.colorView).performClick();
        // The dialog is kept because pick looks up the latest dialog each time, and the sliders
        // and swatches are read from this one afterwards.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // a second preset tapped while the sliders still move: they end on it
        pick(Color.YELLOW);
        pick(Color.BLUE);
        // Advancing the main looper's clock by a second lets pending slider movement finish before
        // the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup hue = dialog.findViewById(R.id.colorslider_h);
        // Blue's hue is 240 degrees; the hue slider's first child is the label showing it.
        assertEquals("240", ((TextView) hue.getChildAt(0)).getText().toString());

        // a drag on the hue slider redraws the saturation track
        View saturation = dialog.findViewById(R.id.colorslider_s);
        shadowOf(saturation).clearWasInvalidated();
        // A lone ACTION_MOVE at half the width and y 1, with no down before it, is sent straight
        // to the hue slider.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, hue.getWidth() / 2f, 1, 0));
        assertTrue(shadowOf(saturation).wasInvalidated());

        // a swatch that was never selected, unselected again, shows no white ring
        View green = ((ViewGroup) dialog.findViewById(R.id.preset_color_container)).getChildAt(3);
        green.setSelected(false);
        // The swatch is drawn into a bitmap of its laid-out size. The pixel 3 rows below its top
        // edge at mid width must be plain green, with no white ring over it.
        Bitmap bitmap = Bitmap.createBitmap(green.getWidth(), green.getHeight(), Bitmap.Config.ARGB_8888);
        green.draw(new Canvas(bitmap));
        assertEquals(Color.GREEN, bitmap.getPixel(green.getWidth() / 2, 3));
    }

    @Test
    public void drawnTextHoldsSecondsAndDateAsSetAndMovesWhenRandom() throws Exception {
        ActivityController<ClockPlayActivity> player = Robolectric.buildActivity(ClockPlayActivity.class).setup().visible();
        ClockSurfaceView view = player.get().findViewById(R.id.clockSurfaceView);
        BitmapSurface surface = BitmapSurface.attach(view);
        int w = surface.bitmap.getWidth();
        int h = surface.bitmap.getHeight();
        // The background starts at 0xFF000001 and is raised before each of the four frames, giving
        // 0xFF000002 to 0xFF000005. Each new frame is therefore told apart from the last by its
        // top-left pixel alone.
        int bg = 0xFF000001;
        int centred = -1;
        int centredBg = 0;
        for (boolean second : new boolean[]{false, true}) {
            for (boolean date : new boolean[]{false, true}) {
                // A fresh local per frame is needed because the lambda below can capture only
                // effectively final values.
                int frameBg = ++bg;
                view.setClockConfig(new ClockConfig(Color.WHITE, frameBg, second, date, false));
                waitFor("the clock", () -> pixels(surface)[0] == frameBg);
                int[] px = pixels(surface);
                // "HH mm" with a blinking colon, or "HH:mm:ss": one ink run per glyph
                int[] time = ink(px, w, frameBg, 0, h * 7 / 10);
                // Eight runs for HH:mm:ss; without seconds, four digits give four runs, or five
                // while the colon is drawn.
                assertTrue(second + "/" + date + ": " + time[0], second ? time[0] == 8 : time[0] == 4 || time[0] == 5);
                int[] day = ink(px, w, frameBg, h * 7 / 10, h);
                // The date band has ink exactly when the date is switched on.
                assertEquals(date, day[0] > 0);
                if (date) {
                    Date now = new Date();
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setTextSize(h * 0.1f);
                    // The expected width comes from a paint at 10% of the height measuring the
                    // date format applied to now, passed three times.
                    float expected = paint.measureText(String.format(Locale.getDefault(), app.getString(R.string.format_date_no_year), now, now, now));
                    // The drawn width runs from the first to the last ink column inclusive and may
                    // be off by 8%: an expected 100 pixels accepts 92 to 108.
                    assertEquals(expected, day[2] - day[1] + 1, expected * 0.08f);
                }
                if (!second && !date) {
                    // The centred reference is the row-major index of the first non-background
                    // pixel in the frame with neither seconds nor date.
                    centred = firstInk(px, frameBg);
                    centredBg = frameBg;
                }
            }
        }
        // random position on: within some frames the clock leaves the centre
        ClockConfig moving = new ClockConfig(Color.WHITE, centredBg, false, false, true);
        int still = centred;
        // The config is set again on every check. A frame counts only when it has the reference
        // background and its first ink lies somewhere other than in the centred frame.
        waitFor("the clock", () -> {
            view.setClockConfig(moving);
            int[] px = pixels(surface);
            return px[0] == moving.getBgColor() && firstInk(px, px[0]) != still;
        });
        view.surfaceDestroyed(surface);
        player.pause().stop().destroy();
    }

    /**
     * Clicks every swatch of the latest dialog whose colour matches exactly; with no match nothing
     * is clicked.
     */
    private static void pick(int color) {
        ViewGroup swatches = ShadowDialog.getLatestDialog().findViewById(R.id.preset_color_container);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            if (((ColorView) swatches.getChildAt(i)).getColor() == color) {
                swatches.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Counts the selected children; the preset tests expect 0 or 1.
     */
    private static int selected(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            n += group.getChildAt(i).isSelected() ? 1 : 0;
        }
        return n;
    }

    /** A whole frame: the view draws under a lock on its holder. */
    private static int[] pixels(BitmapSurface surface) {
        // Holding the surface's monitor while copying keeps the copy from interleaving with a
        // frame the view draws under the same lock.
        synchronized (surface) {
            int w = surface.bitmap.getWidth();
            int[] px = new int[w * surface.bitmap.getHeight()];
            surface.bitmap.getPixels(px, 0, w, 0, 0, w, surface.bitmap.getHeight());
            return px;
        }
    }

    private static boolean contains(int[] px, int color) {
        for (int p : px) {
            if (p == color) return true;
        }
        return false;
    }

    /** In rows top..bottom: the runs of columns that hold ink (one per glyph), first and last ink column. */
    private static int[] ink(int[] px, int w, int bg, int top, int bottom) {
        // runs holds the run count, the first ink column and the last ink column, with -1 until
        // ink is seen. An ink pattern over columns of 0110100 gives 2 runs, first 1 and last 4.
        int[] runs = {0, -1, -1};
        boolean inRun = false;
        for (int x = 0; x < w; x++) {
            boolean ink = false;
            for (int y = top; y < bottom && !ink; y++) {
                ink = px[y * w + x] != bg;
            }
            if (ink) {
                runs[0] += inRun ? 0 : 1;
                runs[1] = runs[1] < 0 ? x : runs[1];
                runs[2] = x;
            }
            inRun = ink;
        }
        return runs;
    }

    private static int firstInk(int[] px, int bg) {
        // The scan stops one short of the end, so a frame of only background returns the last
        // index.
        int i = 0;
        while (i < px.length - 1 && px[i] == bg) i++;
        return i;
    }

}
