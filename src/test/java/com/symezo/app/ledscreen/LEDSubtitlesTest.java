/*
 * Exercises the subtitle editor end to end. MainActivity edits one stored LEDText row, its preview
 * LEDScreenSurfaceView mirrors each change, and pausing writes the row through the DBHelper
 * singleton. Tapping the preview starts LEDScreenActivity with the row id as an extra. Views that
 * must draw are given a BitmapSurface and checked in waitFor conditions. The GIF tests grant
 * storage permission, record from the preview into the app folder and read the result back with
 * GifDecoder. The singleton is cleared before and after every test, so each test opens its own
 * database.
 */
package com.symezo.app.ledscreen;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.madgag.gif.fmsware.GifDecoder;
import com.symezo.app.ledscreen.db.DBHelper;
import com.symezo.app.ledscreen.dialogs.GifPreviewDialog;
import com.symezo.app.ledscreen.models.LEDText;
import com.symezo.app.ledscreen.utils.ColorUtils;
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView;
import com.symezo.app.ledscreen.views.LEDScreenView;
import com.waynejo.androidndkgif.GifEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.github.pritavio.colorslider.ColorPickerDialog;
import io.github.pritavio.colorslider.ColorView;

import static com.symezo.app.ledscreen.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The LED subtitle editor (MainActivity, as the Welcome menu opens it): the text, both tabs, the
 * full screen and the GIF export.
 */
@RunWith(RobolectricTestRunner.class)
public class LEDSubtitlesTest {
    /**
     * Extra key carrying the row id in the intent that starts LEDScreenActivity; it is used both
     * to read the editor's intent and to build one by hand.
     */
    private static final String LEDTEXT_ID = "com.symezo.app.ledscreen.LEDTEXT_ID";

    private final Application app = RuntimeEnvironment.getApplication();

    /** DBHelper is a process-wide singleton, while each test has its own database file. */
    @Before
    @After
    public void freshDatabase() throws Exception {
        // Nulling the static mInstance by reflection makes the next getInstance build a new helper
        // on the current test's database.
        Field instance = DBHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private List<LEDText> rows() {
        // Each call asks the singleton, so the list reflects what has been written so far.
        return DBHelper.getInstance(app).getAllLEDText();
    }

    private LEDText stored() {
        // The editor keeps a single row, so the first one is the stored text; with no rows, get(0)
        // throws IndexOutOfBoundsException.
        return rows().get(0);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the main looper's queued tasks, so tab contents and dialogs exist before views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void typedTextIsSavedOnPauseAndShownAfterRestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        EditText editor = controller.get().findViewById(R.id.text);
        LEDScreenSurfaceView preview = controller.get().findViewById(R.id.ledScreenView);
        assertEquals(app.getString(R.string.textDefault), editor.getText().toString());

        editor.setText("你好 LED");
        // The preview takes the text as soon as the editor changes, before any save.
        assertEquals("你好 LED", preview.getText());
        // The row is read back only after the full pause, stop and destroy.
        controller.pause().stop().destroy();
        assertEquals("你好 LED", stored().getText());

        MainActivity again = start();
        assertEquals("你好 LED", ((EditText) again.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aTextNotYetStoredIsInsertedOnce() {
        // Opening the database creates a starting row, which is removed before the activity runs.
        DBHelper.getInstance(app).deleteLEDTextById(stored().getId());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The default text is edited as a stored one is.
        EditText editor = controller.get().findViewById(R.id.text);
        assertEquals(app.getString(R.string.textDefault), editor.getText().toString());
        // Two pauses with a resume between them must leave one row: the first inserts the default
        // text and the second updates it.
        controller.pause().resume().pause();
        assertEquals(1, rows().size());
        assertEquals(app.getString(R.string.textDefault), stored().getText());
        editor.setText("新");
        // After the insert, editing reaches the preview just as it does for a text loaded from
        // storage.
        assertEquals("新", ((LEDScreenSurfaceView) controller.get().findViewById(R.id.ledScreenView)).getText());
    }

    @Test
    public void aVersionOneDatabaseGetsEveryLaterColumn() {
        // A database file with only the version-1 columns is written by hand under the name
        // DBHelper opens.
        File file = app.getDatabasePath("LEDScreen.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE led_text (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT,"
                + " resolution INTEGER, orientation INTEGER, speed INTEGER, font_color INTEGER,"
                + " bg_color INTEGER, anti_alias INTEGER)");
        ContentValues values = new ContentValues();
        values.put("text", "old");
        values.put("resolution", 24);
        values.put("speed", 50);
        old.insert("led_text", null, values);
        // Marking the file as version 1 makes DBHelper upgrade it when stored() first opens it.
        old.setVersion(1);
        old.close();

        LEDText row = stored();
        assertEquals("old", row.getText());
        assertEquals(50, row.getSpeed());
        // The upgraded text size equals the old resolution of 24, and the colour interval gets 2,
        // since the old table had no such column.
        assertEquals(24, row.getTextSize());
        assertEquals(2, row.getChangeColorInterval());
        // The upgrade also leaves an art table that can be queried and is empty.
        assertTrue(DBHelper.getInstance(app).queryArt().isEmpty());
    }

    @Test
    public void basicSettingsReachPreviewAndDatabase() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        LEDScreenSurfaceView preview = activity.findViewById(R.id.ledScreenView);

        // Each tap changes one setting; the lock-screen choice is read back through Constants
        // rather than from the row.
        activity.findViewById(R.id.radioCenter).performClick();
        activity.findViewById(R.id.fish).performClick();
        activity.findViewById(R.id.switchFlash).performClick();
        activity.findViewById(R.id.switchNeon).performClick();
        activity.findViewById(R.id.switchLockScreen).performClick();
        assertEquals(Constants.LockScreenType.LEDText, Constants.getLockScreenType(activity));
        assertEquals(LEDScreenSurfaceView.Orientation.CNETER, preview.getOrientation());
        assertEquals(LEDScreenSurfaceView.PointType.FISH, preview.getPointType());
        assertTrue(preview.isFlash());
        assertTrue(preview.isNeonMode());

        controller.pause();
        LEDText row = stored();
        // Centre is stored as orientation 2 and the shape as the FISH enum's own value.
        assertEquals(2, row.getOrientation());
        assertEquals(LEDScreenSurfaceView.PointType.FISH.getValue(), row.getShape());
        assertTrue(row.isFlash());
        assertTrue(row.isNeonMode());
    }

    @Test
    public void colourTabChangesThePair() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        LEDScreenSurfaceView preview = activity.findViewById(R.id.ledScreenView);
        int[] fonts = ColorUtils.getPresetFontColors(activity);
        int[] bgs = ColorUtils.getPresetBgColors(activity);

        // Switching to the colour tab builds its views on the main looper, hence the idle before
        // the presets are looked up.
        activity.findViewById(R.id.color).performClick();
        idle();
        LinearLayout presets = activity.findViewById(R.id.preset_color_container);
        assertEquals(6, presets.getChildCount());
        // The default text has the first pair.
        assertTrue(presets.getChildAt(0).isSelected());

        // Preset index 2 sets font and background from the same index of both preset arrays and
        // moves the selection off index 0.
        presets.getChildAt(2).performClick();
        assertEquals(fonts[2], preview.getForegroundColor());
        assertEquals(bgs[2], preview.getBgColor());
        assertFalse(presets.getChildAt(0).isSelected());
        assertTrue(presets.getChildAt(2).isSelected());
        controller.pause();
        assertEquals(fonts[2], stored().getFontColor());
        assertEquals(bgs[2], stored().getBgColor());
    }

    @Test
    public void colourTabPickerAndSettingsTabShareTheText() {
        MainActivity activity = start();
        LEDScreenSurfaceView preview = activity.findViewById(R.id.ledScreenView);
        activity.findViewById(R.id.color).performClick();
        idle();

        // The font row opens the picker; a picked colour reaches the preview and clears the presets.
        activity.findViewById(R.id.fontColorRow).findViewById(R.id.colorView).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // The listener is called directly with opaque red, in place of a drag on the picker's
        // sliders.
        picker.getOnColorChangedListener().onColorChanged(0xFFFF0000);
        assertEquals(0xFFFF0000, preview.getForegroundColor());
        LinearLayout presets = activity.findViewById(R.id.preset_color_container);
        for (int i = 0; i < presets.getChildCount(); i++) {
            assertFalse(presets.getChildAt(i).isSelected());
        }

        // The settings tab shows the same text's colours.
        activity.findViewById(R.id.basic_settings).performClick();
        idle();
        assertEquals(0xFFFF0000, ((ColorView) activity.findViewById(R.id.led_font_color)).getColor());
    }

    @Test
    public void tappingPreviewShowsStoredRowFullScreen() throws Exception {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.text)).setText("ABC");
        // Right alignment and the star shape are set before the tap so the full screen is checked
        // against non-default values.
        activity.findViewById(R.id.radioRight).performClick();
        activity.findViewById(R.id.star).performClick();
        activity.findViewById(R.id.ledScreenView).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LEDScreenActivity.class.getName(), intent.getComponent().getClassName());
        LEDText row = stored();
        // The intent carries the id of the row just stored; -1 as the default makes a missing
        // extra fail.
        assertEquals(row.getId(), intent.getIntExtra(LEDTEXT_ID, -1));

        LEDScreenActivity screen = Robolectric.buildActivity(LEDScreenActivity.class, intent).setup().visible().get();
        LEDScreenSurfaceView view = screen.findViewById(R.id.ledScreenView);
        assertEquals("ABC", view.getText());
        assertEquals(LEDScreenSurfaceView.Orientation.RIGHT, view.getOrientation());
        assertEquals(LEDScreenSurfaceView.PointType.STAR, view.getPointType());
        assertEquals(row.getSpeed(), view.getInterval());
        assertEquals(row.getResolution(), view.getResolution());
        assertEquals(row.getTextSize(), view.getTextSize());
        assertEquals(row.getFontColor(), view.getForegroundColor());
        assertEquals(row.getBgColor(), view.getBgColor());
        assertEquals(row.getBlurRadius(), view.getBlurRadius());
        // Brightness is left at its default, maximum, which sets the window to 1.0.
        assertEquals(1.0f, screen.getWindow().getAttributes().screenBrightness, 0f);

        // The dots are the star icon tinted in the dot colour: the first background dot is drawn
        // and none of its pixels is brighter than the stored background colour.
        int cell = 2 * (int) (view.getHeight() / (float) row.getResolution() / 2f + 0.5f);
        // The surface is torn down before the check, so the pixels tested come from frames drawn
        // up to that point.
        BitmapSurface surface = drawing(view);
        view.surfaceDestroyed(surface);
        int bg = row.getBgColor();
        // The cell is the dot size: height over resolution, halved, rounded and doubled to an even
        // value, so height 360 and resolution 24 give 7.5, rounded to 8, hence 16 pixels. Each
        // channel of every pixel in it is compared with the background on its own, and the hex
        // string names a failing pixel.
        for (int x = 0; x < cell; x++) {
            for (int y = 0; y < cell; y++) {
                int pixel = surface.bitmap.getPixel(x, y);
                assertTrue(Integer.toHexString(pixel), Color.red(pixel) <= Color.red(bg)
                        && Color.green(pixel) <= Color.green(bg) && Color.blue(pixel) <= Color.blue(bg));
            }
        }
    }

    /** Gives the view a surface and waits for its first dots, as the user sees them. */
    private static BitmapSurface drawing(LEDScreenSurfaceView view) throws Exception {
        // Only the top-left square with side min(width, height) is scanned. It is searched for a
        // pixel that is neither opaque black nor fully transparent 0, that is, a first dot drawn
        // in colour.
        BitmapSurface surface = BitmapSurface.attach(view);
        int side = Math.min(surface.bitmap.getWidth(), surface.bitmap.getHeight());
        waitFor("the LED screens", () -> {
            for (int x = 0; x < side; x++) {
                for (int y = 0; y < side; y++) {
                    if (surface.bitmap.getPixel(x, y) != Color.BLACK && surface.bitmap.getPixel(x, y) != 0) {
                        return true;
                    }
                }
            }
            return false;
        });
        return surface;
    }

    @Test
    public void rightwardProgressRunsFrom0To100AndCentredTextFlashes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        activity.findViewById(R.id.radioRight).performClick();
        LEDScreenSurfaceView preview = activity.findViewById(R.id.ledScreenView);
        BitmapSurface surface = drawing(preview);
        try {
            // The listener may come in at any frame, so only the pass between two completions
            // counts.
            List<Integer> progress = new CopyOnWriteArrayList<>();
            AtomicInteger completions = new AtomicInteger();
            // The callback receives the frame bitmap, the interval, the progress and whether the
            // pass ended.
            preview.setOnUpdateListener((bm, interval, p, end) -> {
                // Progress is kept only between the first and second completions, so a pass joined
                // midway cannot hide 0 or 100.
                if (completions.get() == 1) {
                    progress.add(p);
                }
                if (end) {
                    completions.incrementAndGet();
                }
            });
            waitFor("a full pass", () -> completions.get() >= 2);
            assertEquals(0, (int) Collections.min(progress));
            assertEquals(100, (int) Collections.max(progress));

            // Centred text stands still, so each change of frame is the flash.
            AtomicInteger changes = new AtomicInteger();
            // A one-element array lets the lambda keep the previous frame's hash.
            int[] last = {0};
            preview.setOnUpdateListener((bm, interval, p, end) -> {
                int[] px = new int[bm.getWidth() * bm.getHeight()];
                bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
                // Frames are compared by the hash of all their pixels; each differing hash counts
                // as one change.
                int hash = Arrays.hashCode(px);
                changes.addAndGet(hash == last[0] ? 0 : 1);
                last[0] = hash;
            });
            activity.findViewById(R.id.radioCenter).performClick();
            activity.findViewById(R.id.switchFlash).performClick();
            // With centred text standing still, more than ten changes can come only from flashing.
            waitFor("the flash", () -> changes.get() > 10);
        } finally {
            preview.surfaceDestroyed(surface);
        }
    }

    @Test
    public void blankTextDrawsOnlyTheDots() {
        // The plain LEDScreenView is laid out and drawn straight into a bitmap, with no activity
        // or surface.
        LEDScreenView dots = new LEDScreenView(app);
        dots.setResolution(16);
        dots.setBgColor(Color.RED);
        dots.setText("  ");
        dots.layout(0, 0, 64, 32);
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        // Pixel (1,1) lies in the first dot, which must still show the background colour for a
        // text of only spaces.
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
    }

    @Test
    public void fullScreenRules() throws Exception {
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = editor.get();
        // Brightness "phone" and colour cycling, both set in the settings tab.
        activity.findViewById(R.id.brightness_phone).performClick();
        // Colour cycling is switched on so the full screen moves through the presets.
        activity.findViewById(R.id.enableChangeColor).performClick();
        activity.findViewById(R.id.ledScreenView).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<LEDScreenActivity> full = Robolectric.buildActivity(LEDScreenActivity.class, intent).setup();
        LEDScreenActivity screen = full.get();
        // Phone brightness leaves the window at BRIGHTNESS_OVERRIDE_NONE, which follows the
        // system.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                screen.getWindow().getAttributes().screenBrightness, 0f);
        LEDScreenSurfaceView view = screen.findViewById(R.id.ledScreenView);
        int[] fonts = ColorUtils.getPresetFontColors(screen);
        int[] bgs = ColorUtils.getPresetBgColors(screen);
        // Starting from the default first pair, cycling must reach preset index 1 for both
        // colours.
        waitFor("the LED screens", () -> view.getForegroundColor() == fonts[1] && view.getBgColor() == bgs[1]);
        // Leaving the screens stops their colour timers.
        full.pause().stop().destroy();

        // An empty text is saved but not shown.
        ((EditText) activity.findViewById(R.id.text)).setText("");
        activity.findViewById(R.id.ledScreenView).performClick();
        // With an empty text the tap starts nothing and shows the textEmpty toast, yet the empty
        // text is still written to the row.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.textEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals("", stored().getText());

        // An id with no row leaves nothing to show.
        Intent unknown = new Intent(app, LEDScreenActivity.class).putExtra(LEDTEXT_ID, 999);
        // Id 999 matches no row, so LEDScreenActivity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(LEDScreenActivity.class, unknown).setup().get().isFinishing());
        editor.pause().stop().destroy();
    }

    /** MainActivity with storage permission, whose preview draws on a bitmap. */
    private MainActivity recordingActivity() {
        // Storage permission is granted before the activity starts, since recording writes into
        // the app folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private static File[] gifs() {
        File[] files = Constants.getAppFolder().listFiles();
        // listFiles returns null when the folder is missing or is not a directory; that case
        // becomes an empty array.
        return files == null ? new File[0] : files;
    }

    @Test
    public void saveImageRecordsAnAnimatedGif() throws Exception {
        MainActivity activity = recordingActivity();
        // Centred text ends its cycle after five frames.
        activity.findViewById(R.id.radioCenter).performClick();
        LEDScreenSurfaceView preview = activity.findViewById(R.id.ledScreenView);
        BitmapSurface surface = drawing(preview);
        Button save = activity.findViewById(R.id.saveImage);
        try {
            save.performClick();
            // The end of recording is marked by the fragment tagged GifPreviewDialog being added.
            waitFor("the LED screens", () -> activity.getFragmentManager().findFragmentByTag("GifPreviewDialog") != null);
        } finally {
            preview.surfaceDestroyed(surface);
        }
        // Once recording ends, the button's label is back to save_image.
        assertEquals(app.getString(R.string.save_image), save.getText().toString());
        File[] files = gifs();
        assertEquals(1, files.length);
        // The name is LED-, then a four-digit year, a two-digit month and day, six digits of time,
        // and .gif.
        assertTrue(files[0].getName().matches("LED-\\d{4}-\\d\\d-\\d\\d-\\d{6}\\.gif"));
        // The finished file must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new FileInputStream(files[0])));
        // The file decodes, holds more than one frame and is as wide as the preview.
        assertTrue(decoder.getFrameCount() > 1);
        assertEquals(preview.getWidth(), decoder.getFrameSize().width);
    }

    @Test
    public void secondTapCancelsAndDeletesThePartialFile() throws Exception {
        MainActivity activity = recordingActivity();
        LEDScreenSurfaceView preview = activity.findViewById(R.id.ledScreenView);
        BitmapSurface surface = drawing(preview);
        Button save = activity.findViewById(R.id.saveImage);
        String idle = app.getString(R.string.save_image);
        try {
            save.performClick();
            // The label leaving save_image marks recording as under way; by then one file exists
            // and the text field is disabled.
            waitFor("the LED screens", () -> !save.getText().toString().equals(idle));
            assertEquals(1, gifs().length);
            assertFalse(activity.findViewById(R.id.text).isEnabled());
            save.performClick();
            // The second tap cancels: the label returns, the partial file is gone, the field is
            // enabled again and the cancel toast is shown.
            waitFor("the LED screens", () -> save.getText().toString().equals(idle));
        } finally {
            preview.surfaceDestroyed(surface);
        }
        assertEquals(0, gifs().length);
        assertTrue(activity.findViewById(R.id.text).isEnabled());
        assertEquals(app.getString(R.string.cancel_encoding_gif), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageThatCannotBeWrittenSaysSoAndFreesTheScreen() throws Exception {
        MainActivity activity = recordingActivity();
        LEDScreenSurfaceView preview = activity.findViewById(R.id.ledScreenView);
        BitmapSurface surface = drawing(preview);
        File folder = Constants.getAppFolder();
        // The app folder is renamed to aside and a plain file is created at its path, so the GIF
        // cannot be written there; both steps must succeed.
        assertTrue(folder.renameTo(new File(folder.getParentFile(), "aside")) && folder.createNewFile());
        try {
            // A second tap tries again instead of only asking to cancel.
            for (int toasts = 1; toasts <= 2; toasts++) {
                activity.findViewById(R.id.saveImage).performClick();
                // A copy is needed because the lambda can capture only effectively final locals.
                int shown = toasts;
                waitFor("the LED screens", () -> ShadowToast.shownToastCount() == shown);
                assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
                assertTrue(activity.findViewById(R.id.text).isEnabled());
            }
        } finally {
            preview.surfaceDestroyed(surface);
        }
    }

    @Test
    public void previewDialogSharesDeletesAndCancels() throws Exception {
        MainActivity activity = start();
        File gif = new File(Constants.getAppFolder(), "LED-test.gif");
        GifEncoder encoder = new GifEncoder();
        // A 4x4 single-frame GIF is encoded by hand, so the dialog checks need no recording.
        encoder.init(4, 4, gif.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
        encoder.encodeFrame(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 100);
        encoder.close();

        // Each action uses a fresh dialog built by show.
        show(activity, gif).getView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser whose inner send intent streams the file through
        // Constants.getFileUri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.getFileUri(activity, gif), send.getParcelableExtra(Intent.EXTRA_STREAM));

        show(activity, gif).getView().findViewById(R.id.cancel).performClick();
        // Cancel keeps the file; delete removes it.
        assertTrue(gif.exists());
        show(activity, gif).getView().findViewById(R.id.delete).performClick();
        assertFalse(gif.exists());

        // Without a path, delete only closes the dialog.
        GifPreviewDialog none = new GifPreviewDialog();
        none.show(activity);
        idle();
        // With no path set, the dialog is no longer added after delete and the idle that follows.
        none.getView().findViewById(R.id.delete).performClick();
        idle();
        assertFalse(none.isAdded());
    }

    private static GifPreviewDialog show(MainActivity activity, File gif) {
        // The path is set before show, and the looper is then idled so the dialog's view exists
        // when it is returned.
        GifPreviewDialog dialog = new GifPreviewDialog();
        dialog.setGifPath(gif.getAbsolutePath());
        dialog.show(activity);
        idle();
        return dialog;
    }
}
