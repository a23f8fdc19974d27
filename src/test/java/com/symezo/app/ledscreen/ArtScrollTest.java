/*
 * Exercises the art list, the drawing board, the player and their dialogs in Robolectric with
 * native graphics, so pixels read back from bitmaps are real drawing results. setUp clears two
 * singletons and stores a normal red 20 px brush, so each board starts with the same tool. Tests
 * seed PNG files with database rows through seedArt, open screens with open or drawOnBoard, act
 * through stroke, drag and clicks, and return board results to the list with backTo. Background
 * work is awaited with TestHost.waitFor and posted UI work with idle. BitmapSurface.attach
 * supplies a surface whose bitmap is read back.
 */
package com.symezo.app.ledscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sevenheaven.iosswitch.ShSwitchView;
import com.symezo.app.ledscreen.db.DBHelper;
import com.symezo.app.ledscreen.dialogs.GifPreviewDialog;
import com.symezo.app.ledscreen.models.ArtData;
import com.symezo.app.ledscreen.models.brush.BrushFactory;
import com.symezo.app.ledscreen.models.brush.EraserBrush;
import com.symezo.app.ledscreen.models.brush.NeonBrush;
import com.symezo.app.ledscreen.models.brush.NormalBrush;
import com.symezo.app.ledscreen.views.ArtBoard;
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import io.github.pritavio.colorslider.ColorPickerDialog;
import io.github.pritavio.pay.PaySDK;

import static com.symezo.app.ledscreen.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hand-drawn art as a user reaches it from ArtListActivity: draw, list, settings, play, save image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtScrollTest {
    /**
     * Set in setUp from the application Robolectric creates for the current test.
     */
    private android.app.Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Lets the art and app folders be written during the test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The singletons keep the context of an earlier test's application.
        for (Class<?> c : new Class<?>[]{DBHelper.class, PaySDK.class}) {
            // Singletons are found by type, not by name: every static field whose type is its own
            // class is set to null.
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The board's remembered brush: normal, red, 20 px.
        app.getSharedPreferences("ArtBoardSetting", Context.MODE_PRIVATE).edit().putInt("brush", BrushFactory.TYPE_NORMAL)
                .putInt("brush_color", Color.RED).putInt("brush_size", 20).commit();
    }

    /**
     * A new canvas: draw, scroll to its right end, save, Back. The list must then hold the art,
     * its PNG must carry both strokes, and the grid must show a red thumbnail.
     */
    @Test
    public void newArtIsDrawnSavedAndHandedBackToTheList() throws Exception {
        ActivityController<ArtListActivity> list = Robolectric.buildActivity(ArtListActivity.class).setup().visible();
        list.get().findViewById(R.id.new_art).performClick();
        Intent toBoard = next();
        // 2 is what the list sends with no settings changed; the settings test expects 3 once that
        // size is chosen.
        assertEquals(2, toBoard.getIntExtra("canvasSize", 0));
        // Paused as if the board now covers it; backTo resumes it.
        list.pause();

        ArtBoardActivity board = drawOnBoard(toBoard);
        // The scroll marker, dragged fully right in the bottom preview, shows the canvas's right end.
        ArtBoard artBoard = board.findViewById(R.id.art_board);
        int w = artBoard.getWidth(), h = artBoard.getHeight();
        stroke(artBoard, w / 2 - 2, h - 2, w, h - 2, w, h - 2);
        // Drawn 20 to 60 px from the board's right edge at y 200. The check on png.getWidth() - 40
        // later shows it landed at the canvas's right end, not at screen x.
        stroke(artBoard, w - 60, 200, w - 40, 201, w - 20, 200);
        // Save, then Back with nothing unsaved: the saved art still goes back to the list.
        board.findViewById(R.id.save).performClick();
        // Both conditions must hold: the row exists and the progress dialog has gone, so the save
        // is over before Back is pressed.
        waitFor("the art screens", () -> DBHelper.getInstance(app).queryArt().size() == 1
                && board.getFragmentManager().findFragmentByTag("MyProgressDialog") == null);
        board.onBackPressed();
        assertTrue(board.isFinishing());
        // Read before backTo hands this result to the list.
        ArtData art = (ArtData) shadowOf(board).getResultIntent().getSerializableExtra("artData");
        backTo(list, toBoard, board);

        Bitmap png = BitmapFactory.decodeFile(art.getData());
        assertEquals(artBoard.getCanvasWidth(), png.getWidth());
        // (120, 60) lies on drawOnBoard's stroke. (120, 120) was never drawn on and stays
        // transparent, so the saved PNG has no opaque fill behind the strokes.
        assertEquals(Color.RED, png.getPixel(120, 60));
        assertEquals(Color.RED, png.getPixel(png.getWidth() - 40, 200));
        assertEquals(0, Color.alpha(png.getPixel(120, 120)));
        assertEquals(art.getData(), DBHelper.getInstance(app).queryArt().get(0).getData());
        // The handed-back art carries its row's id, so later saves update that row.
        assertEquals(DBHelper.getInstance(app).queryArt().get(0).getId(), art.getId());
        // Receiving the art also made it the current art.
        assertEquals(art.getData(), ArtData.getCurrentArtData().getData());
        RecyclerView grid = list.get().findViewById(R.id.recycler_view);
        waitFor("the art screens", () -> grid.getChildCount() == 1 && count(thumbnail(grid, 0), Color.RED) > 0);
    }

    @Test
    public void listSelectsEditsAndDeletes() throws Exception {
        ArtData green = seedArt("a.png", Color.GREEN);
        seedArt("b.png", Color.BLUE);
        ActivityController<ArtListActivity> list = Robolectric.buildActivity(ArtListActivity.class).setup().visible();
        ArtPlaySurfaceView preview = list.get().findViewById(R.id.art_preview);
        RecyclerView grid = list.get().findViewById(R.id.recycler_view);
        waitFor("the art screens", () -> grid.getChildCount() == 2);

        // The list shows newest first, so green, seeded first, sits at position 1.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(green.getData(), ArtData.getCurrentArtData().getData());
        // Selecting an item redraws the preview with that art.
        assertTrue(count(preview.getBitmap(), Color.GREEN) > 0);

        list.get().findViewById(R.id.edit_art).performClick();
        Intent toBoard = next();
        list.pause();
        ArtBoardActivity board = drawOnBoard(toBoard);
        // A board opened to edit starts from the art's image: (10, 10) is off the stroke and still
        // green.
        assertEquals(Color.GREEN, ((ArtBoard) board.findViewById(R.id.art_board)).getBackupBitmap().getPixel(10, 10));
        // Here Back saves as well, so isFinishing is awaited, not asserted at once.
        board.onBackPressed(); // saves the edit and hands the art back
        waitFor("the art screens", board::isFinishing);
        backTo(list, toBoard, board);
        // The preview now shows the edited image with the red stroke.
        assertTrue(count(preview.getBitmap(), Color.RED) > 0);
        waitFor("the art screens", () -> grid.getChildCount() == 2 && count(thumbnail(grid, 1), Color.RED) > 0);

        // Position 0 is the blue art; a long press asks for confirmation, and OK removes both its
        // row and its grid item.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        dialog(list.get(), "MyAlertDialog").findViewById(R.id.ok).performClick();
        idle();
        assertEquals(1, DBHelper.getInstance(app).queryArt().size());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void deletingTwoItemsInARowRemovesTheirOwnRows() throws Exception {
        seedArt("a.png", Color.GREEN);
        seedArt("b.png", Color.BLUE);
        seedArt("c.png", Color.YELLOW);
        ArtListActivity list = open(ArtListActivity.class, null);
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        waitFor("the art screens", () -> grid.getChildCount() == 3);
        // c, b, a: c is deleted, then b before it is bound again.
        View b = grid.findViewHolderForAdapterPosition(1).itemView;
        // b's item view is taken before c is deleted, so the second long press goes through a view
        // whose position has moved. One remaining row with a green thumbnail shows that c and b
        // were the rows removed.
        for (View item : new View[]{grid.findViewHolderForAdapterPosition(0).itemView, b}) {
            item.performLongClick();
            dialog(list, "MyAlertDialog").findViewById(R.id.ok).performClick();
            idle();
        }
        assertEquals(1, DBHelper.getInstance(app).queryArt().size());
        assertTrue(count(thumbnail(grid, 0), Color.GREEN) > 0);
    }

    @Test
    public void aSaveThatCannotWriteKeepsTheDrawingAndSaysSo() throws Exception {
        // An art whose image can't be read (here a folder) opens on a blank board; saving over it
        // fails, and Back, failing again, keeps the board open.
        File unreadable = new File(Constants.getArtFolder(), "gone.png");
        // A directory at the image's path, so reading it and writing over it both fail.
        assertTrue(unreadable.mkdir());
        ArtData gone = new ArtData();
        gone.setName("gone.png");
        gone.setData(unreadable.getAbsolutePath());
        // drawOnBoard still passes, because the board opens blank and the red stroke is drawn on
        // that.
        ArtBoardActivity board = drawOnBoard(new Intent(app, ArtBoardActivity.class).putExtra("artData", gone));
        board.findViewById(R.id.save).performClick();
        waitFor("the art screens", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        board.onBackPressed();
        waitFor("the art screens", () -> ShadowToast.shownToastCount() == 2);
        // Back tries to save again, shows a second failure toast, and the board stays open.
        assertFalse(board.isFinishing());

        // A new piece whose art folder can't be written.
        File arts = Constants.getArtFolder();
        // The art folder is moved aside and a plain file takes its name, so no new art file can be
        // created under it.
        assertTrue(arts.renameTo(new File(arts.getParentFile(), "aside")) && arts.createNewFile());
        ArtBoardActivity fresh = drawOnBoard(new Intent(app, ArtBoardActivity.class));
        fresh.onBackPressed();
        waitFor("the art screens", () -> ShadowToast.shownToastCount() == 3);
        assertFalse(fresh.isFinishing());
        // No row is inserted when the image couldn't be written.
        assertEquals(0, DBHelper.getInstance(app).queryArt().size());
    }

    @Test
    public void settingsApplyToThePreviewAndSurviveARestart() throws Exception {
        ActivityController<ArtListActivity> list = Robolectric.buildActivity(ArtListActivity.class).setup().visible();
        ArtListActivity activity = list.get();
        activity.findViewById(R.id.settings).performClick();
        idle();
        // Canvas size 3. One tap on each switch turns scroll off and lock screen and border on, as
        // the checks below show; speed goes to 30 and border width to 3.
        activity.findViewById(R.id.three).performClick();
        activity.findViewById(R.id.switchScroll).performClick();
        activity.findViewById(R.id.switchLockScreen).performClick();
        activity.findViewById(R.id.switchBorder).performClick();
        drag(activity.findViewById(R.id.speedSeekbar), 30);
        drag(activity.findViewById(R.id.borderWidth), 3);
        // The first pass checks the open activity. The null pass destroys it and checks a newly
        // built one, so each value must have been stored, not just held in views.
        for (ArtListActivity shown : new ArtListActivity[]{activity, null}) {
            if (shown == null) {
                list.pause().stop().destroy();
                shown = open(ArtListActivity.class, null);
            }
            ArtPlaySurfaceView preview = shown.findViewById(R.id.art_preview);
            assertFalse(preview.isScroll());
            assertEquals(30, preview.getStepLength());
            assertNull(preview.getBackground()); // the marquee replaces the static border
            shown.findViewById(R.id.new_art).performClick();
            // The canvas size chosen in settings is what a new art is opened with.
            assertEquals(3, next().getIntExtra("canvasSize", 0));
            shown.findViewById(R.id.settings).performClick();
            idle();
            assertTrue(((RadioButton) shown.findViewById(R.id.three)).isChecked());
            assertFalse(((ShSwitchView) shown.findViewById(R.id.switchScroll)).isOn());
            assertTrue(((ShSwitchView) shown.findViewById(R.id.switchLockScreen)).isOn());
            assertTrue(((ShSwitchView) shown.findViewById(R.id.switchBorder)).isOn());
            assertEquals(3, ((SeekBar) shown.findViewById(R.id.borderWidth)).getProgress());
        }
    }

    @Test
    public void playShowsTheCurrentArtOrAsksANonProUserToUpgrade() throws Exception {
        ArtData green = seedArt("a.png", Color.GREEN);
        ArtListActivity list = open(ArtListActivity.class, null);
        list.findViewById(R.id.art_preview).performClick();
        Intent play = next();
        assertEquals(ArtPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(green.getData(), ((ArtData) play.getSerializableExtra("artData")).getData());
        // 10 and true are what the list sends when settings were never changed.
        assertEquals(10, play.getIntExtra("speed", 0));
        assertTrue(play.getBooleanExtra("scroll", false));

        ArtPlayActivity player = open(ArtPlayActivity.class, play);
        ArtPlaySurfaceView view = player.findViewById(R.id.art_preview);
        // The player needs a surface to draw the art on. surfaceDestroyed is called in finally, so
        // the view hears that the surface went away even if the wait fails.
        BitmapSurface surface = BitmapSurface.attach(view);
        try {
            waitFor("the art screens", () -> count(surface.bitmap, Color.GREEN) > 0);
        } finally {
            ((SurfaceHolder.Callback) view).surfaceDestroyed(surface);
        }

        // With the border marquee on, a user who is not pro gets the upgrade dialog instead.
        list.findViewById(R.id.settings).performClick();
        idle();
        list.findViewById(R.id.switchBorder).performClick();
        list.findViewById(R.id.art_preview).performClick();
        // No activity is started; a dialog with the pro tip text is shown instead.
        assertNull(next());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(list.getString(R.string.border_marquee_pro_tips), message.getText().toString());
    }

    @Test
    public void saveImageWritesAGifWhileScrollingAndAPngWhenStill() throws Exception {
        seedArt("a.png", Color.GREEN);
        ArtListActivity list = open(ArtListActivity.class, null);
        ArtPlaySurfaceView preview = list.findViewById(R.id.art_preview);
        Button save = list.findViewById(R.id.saveImage);
        String idleText = list.getString(R.string.save_image);
        list.findViewById(R.id.settings).performClick();
        idle();
        BitmapSurface surface = BitmapSurface.attach(preview);
        try {
            // A second tap cancels and leaves no file; a slow scroll leaves time for it.
            drag(list.findViewById(R.id.speedSeekbar), 1);
            save.performClick();
            // The button's text changes once encoding starts; the second tap is made only after
            // that, so it cancels a running encode.
            waitFor("the art screens", () -> !save.getText().toString().equals(idleText));
            save.performClick();
            waitFor("the art screens", () -> list.getString(R.string.cancel_encoding_gif).equals(ShadowToast.getTextOfLatestToast()));
            // Cancelling leaves no .gif in the app folder.
            assertEquals(0, Constants.getAppFolder().list((d, n) -> n.endsWith(".gif")).length);

            // Started just after a wrap (the last frame marked finished), the GIF still gets frames.
            drag(list.findViewById(R.id.speedSeekbar), 10);
            // The surface is removed first, so no frame is drawn while mFinishedOne is set by
            // reflection, as if a pass had just wrapped.
            preview.surfaceDestroyed(surface);
            Field finished = ArtPlaySurfaceView.class.getDeclaredField("mFinishedOne");
            finished.setAccessible(true);
            finished.set(preview, true);
            save.performClick();
            // The save has hooked the preview's update listener. Only then is the surface given
            // back, so every frame arrives after the flag was set.
            waitFor("the art screens", () -> preview.getOnUpdateListener() != null);
            preview.surfaceCreated(surface);
            waitFor("the art screens", () -> shown(list) != null);
            File gif = new File(shown(list).getGifPath());
            assertTrue(gif.getName().matches("ArtScroll-.*\\.gif"));
            try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
                ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
                reader.setInput(in);
                // More than two frames must decode with the JDK's GIF reader.
                assertTrue(reader.getNumImages(true) > 2);
            }
            // The written file is passed to the media scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gif.getAbsolutePath()));

            // With scroll off, the same button writes a still PNG and shows it in the same dialog.
            // More green pixels than one row's width shows it holds the art.
            list.findViewById(R.id.switchScroll).performClick();
            save.performClick();
            waitFor("the art screens", () -> shown(list) != null && shown(list).getGifPath().endsWith(".png"));
            Bitmap png = BitmapFactory.decodeFile(shown(list).getGifPath());
            assertTrue(count(png, Color.GREEN) > png.getWidth());
        } finally {
            ((SurfaceHolder.Callback) preview).surfaceDestroyed(surface);
        }
    }

    @Test
    public void saveImageThatCannotBeWrittenSaysSoAndFreesTheScreen() throws Exception {
        seedArt("a.png", Color.GREEN);
        ArtListActivity list = open(ArtListActivity.class, null);
        File folder = Constants.getAppFolder();
        // The app folder is replaced by a plain file, so neither a GIF nor a PNG can be written
        // there.
        assertTrue(folder.renameTo(new File(folder.getParentFile(), "aside")) && folder.createNewFile());
        // Scrolling (a GIF), then still (a PNG).
        for (int toasts = 1; toasts <= 2; toasts++) {
            list.findViewById(R.id.saveImage).performClick();
            int shown = toasts;
            waitFor("the art screens", () -> ShadowToast.shownToastCount() == shown);
            assertEquals(list.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
            // new_art being enabled again shows the screen was released after the failure.
            assertTrue(list.findViewById(R.id.new_art).isEnabled());
            list.findViewById(R.id.settings).performClick();
            idle();
            // Scroll starts on, so the first pass tries a GIF; this tap turns it off, so the
            // second pass tries a PNG.
            list.findViewById(R.id.switchScroll).performClick();
        }
    }

    @Test
    public void brushesStrokeAsTheyShouldAndAreRemembered() throws Exception {
        // Each type from 1 to 4 must map to a brush and back to the same type.
        for (int type = 1; type <= 4; type++) {
            assertEquals(type, BrushFactory.getTypeOfBrush(BrushFactory.createBrushWithType(type)));
        }
        // With no stored brush the board opens with the neon brush; the red color from setUp still
        // applies.
        app.getSharedPreferences("ArtBoardSetting", Context.MODE_PRIVATE).edit().remove("brush").commit();
        ActivityController<ArtBoardActivity> boardController = Robolectric.buildActivity(ArtBoardActivity.class).setup().visible();
        ArtBoardActivity board = boardController.get();
        ArtBoard artBoard = board.findViewById(R.id.art_board);
        BitmapSurface.attach(artBoard);
        // Neon: a light core inside a red glow that fades past the stroke's edge.
        assertTrue(artBoard.getBrush() instanceof NeonBrush);
        stroke(artBoard, 40, 60, 120, 61, 200, 60);
        Bitmap drawn = artBoard.getBackupBitmap();
        // (120, 60) is on the stroke's line; (120, 78) is 18 px below it. The normal stroke below
        // is already transparent 15 px off its line, so color at 18 px can only come from the
        // glow.
        int core = drawn.getPixel(120, 60), glow = drawn.getPixel(120, 78);
        assertTrue(Color.red(core) == 255 && Color.green(core) > 100 && Color.blue(core) > 100);
        assertTrue(Color.alpha(glow) > 0 && Color.alpha(glow) < 255 && Color.green(glow) == 0);

        // Normal: a plain round stroke with a sharp edge.
        board.findViewById(R.id.brush).performClick();
        RecyclerView brushes = dialog(board, "BrushSelectDialog").findViewById(R.id.brush_list);
        // Position 2 in the brush list is the normal brush.
        brushes.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(artBoard.getBrush() instanceof NormalBrush);
        stroke(artBoard, 40, 160, 120, 161, 200, 160);
        assertEquals(Color.RED, drawn.getPixel(120, 160));
        assertEquals(0, Color.alpha(drawn.getPixel(120, 175)));

        board.findViewById(R.id.brush_size).performClick();
        // Progress 29 gives a 30 px brush.
        drag(dialog(board, "BrushSizeDialog").findViewById(R.id.seekbar), 29);
        assertEquals(30f, artBoard.getBrushSize(), 0);
        board.findViewById(R.id.brush_color).performClick();
        ((ColorPickerDialog) ShadowDialog.getLatestDialog()).getOnColorChangedListener().onColorChanged(Color.BLUE);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(Color.BLUE, artBoard.getBrushColor());

        // Eraser: paints the board's background over the stroke.
        board.findViewById(R.id.eraser_brush).performClick();
        assertTrue(artBoard.getBrush() instanceof EraserBrush);
        stroke(artBoard, 40, 160, 120, 161, 200, 160);
        // The red normal stroke at y 160 turns black, which is this board's background.
        assertEquals(Color.BLACK, drawn.getPixel(120, 160));

        // A board made in code draws its bottom preview too: the marker over the canvas's start.
        ArtBoard coded = new ArtBoard(board);
        // A 300 by 200 view over a canvas twice as wide. (120, 190) is near the bottom edge, where
        // the marker's red is expected.
        coded.layout(0, 0, 300, 200);
        coded.setCanvasWidth(600);
        coded.setCanvasHeight(200);
        BitmapSurface codedSurface = BitmapSurface.attach(coded);
        coded.createCanvas();
        assertTrue(Color.red(codedSurface.bitmap.getPixel(120, 190)) > 100);

        // Destroying the board and building a new one shows that brush type, color and size come
        // back from storage.
        boardController.pause().stop().destroy();
        ArtBoard again = Robolectric.buildActivity(ArtBoardActivity.class).setup().get().findViewById(R.id.art_board);
        assertEquals(NormalBrush.class, again.getBrush().getClass());
        assertEquals(Color.BLUE, again.getBrushColor());
        assertEquals(30f, again.getBrushSize(), 0);
    }

    /**
     * Each undo must take back a whole stroke, however many moves it had, and reset must change
     * nothing until its dialog is confirmed.
     */
    @Test
    public void undoTakesBackWholeStrokesAndClearAsksFirst() throws Exception {
        Intent edit = new Intent(app, ArtBoardActivity.class).putExtra("artData", seedArt("a.png", Color.GREEN));
        ArtBoardActivity board = open(ArtBoardActivity.class, edit);
        ArtBoard artBoard = board.findViewById(R.id.art_board);
        BitmapSurface surface = BitmapSurface.attach(artBoard);
        // A five-point stroke at y 60 and a three-point stroke at y 160.
        stroke(artBoard, 40, 60, 80, 61, 120, 60, 160, 61, 200, 60);
        stroke(artBoard, 40, 160, 120, 161, 200, 160);
        View undo = board.findViewById(R.id.undo);
        Bitmap drawn = artBoard.getBackupBitmap();
        undo.performClick();
        // One undo removes only the second stroke: the first is still red, and the second's spot
        // shows the green art again.
        assertEquals(Color.RED, drawn.getPixel(60, 60));
        assertEquals(Color.GREEN, drawn.getPixel(120, 160));
        undo.performClick();
        undo.performClick();
        // Once every stroke is undone, the loaded green art shows at (60, 60).
        assertEquals(Color.GREEN, drawn.getPixel(60, 60));

        board.findViewById(R.id.reset).performClick();
        Dialog confirm = dialog(board, "MyAlertDialog");
        // Opening the confirm dialog alone changes nothing.
        assertEquals(Color.GREEN, drawn.getPixel(60, 60));
        confirm.findViewById(R.id.ok).performClick();
        // Clearing leaves the canvas transparent, and the screen shows black behind it.
        assertEquals(0, Color.alpha(drawn.getPixel(60, 60)));
        assertEquals(Color.BLACK, surface.bitmap.getPixel(60, 60));
    }

    /**
     * Writes a 640 by 470 PNG of one color into the art folder and inserts its row; the list shows
     * later seeds before earlier ones.
     */
    private ArtData seedArt(String name, int color) throws Exception {
        Bitmap art = Bitmap.createBitmap(640, 470, Bitmap.Config.ARGB_8888);
        art.eraseColor(color);
        File file = new File(Constants.getArtFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            art.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArtData data = new ArtData();
        data.setName(name);
        data.setData(file.getAbsolutePath());
        DBHelper.getInstance(app).insertArt(data);
        return data;
    }

    /** Opens the board, draws a red stroke along y = 60 and sees it on screen. */
    private static ArtBoardActivity drawOnBoard(Intent toBoard) throws Exception {
        ArtBoardActivity board = open(ArtBoardActivity.class, toBoard);
        ArtBoard artBoard = board.findViewById(R.id.art_board);
        BitmapSurface surface = BitmapSurface.attach(artBoard);
        stroke(artBoard, 40, 60, 120, 61, 200, 60);
        assertEquals(Color.RED, surface.bitmap.getPixel(120, 60));
        return board;
    }

    /**
     * Hands the board's result code and intent to the list as the result for toBoard, then resumes
     * the list as a return from the board would.
     */
    private static void backTo(ActivityController<ArtListActivity> list, Intent toBoard, Activity board) {
        shadowOf(list.get()).receiveResult(toBoard, shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
        list.resume();
    }

    /**
     * Pops the next started intent, or null when nothing was started, which the pro-dialog check
     * relies on.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().visible().get();
    }

    /**
     * Null until the GIF preview dialog fragment has been added; the waits poll for that.
     */
    private static GifPreviewDialog shown(Activity activity) {
        return (GifPreviewDialog) activity.getFragmentManager().findFragmentByTag("GifPreviewDialog");
    }

    private static Dialog dialog(Activity activity, String tag) {
        // Idles first so the transaction that shows the dialog fragment has run; if no fragment
        // has the tag, the cast result is null and getDialog throws.
        idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static Bitmap thumbnail(RecyclerView grid, int position) {
        // The item at that position must be bound, and its image must hold a BitmapDrawable.
        ImageView image = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.art);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** A user's drag of the bar to progress. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress by itself reports fromUser as false, so the listener is called again with
        // true and then told that tracking stopped, as a finger drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** A touch stroke through the given x, y pairs: down, moves, up. */
    private static void stroke(View view, float... xy) {
        // All events share one down time; event times are offset by the pair index, so three
        // points come at t, t + 2 and t + 4 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last UP and any between MOVE; a single pair would send
            // DOWN only.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /** Opaque pixels close to color. */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : px) {
            // A pixel counts when its alpha is above 200 and each channel is within 39 of the
            // target's, so a half-transparent glow pixel is not counted.
            if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(color)) < 40
                    && Math.abs(Color.green(p) - Color.green(color)) < 40 && Math.abs(Color.blue(p) - Color.blue(color)) < 40) n++;
        }
        return n;
    }

    private static void idle() {
        // Runs everything posted to the main looper, such as dialog fragments being shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
