/*
 * Hosts a full-screen drawing board that opens either blank or with a saved art image. The user
 * can pick the brush type, size and color, and can undo, clear and erase. Brush settings are read
 * from a private preferences file at start, written whenever a dialog changes them, and written
 * once more on pause. The board's change listener sets mEdited. The save button and Back both run
 * saveArtImplement on a worker thread behind a non-cancelable progress dialog and handle the
 * result on the UI thread. The first save of a new drawing creates a PNG and a database record and
 * keeps the resulting ArtData, so later saves overwrite that file and update that record.
 */
package com.symezo.app.ledscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.symezo.app.ledscreen.db.DBHelper;
import com.symezo.app.ledscreen.dialogs.BrushSelectDialog;
import com.symezo.app.ledscreen.dialogs.BrushSizeDialog;
import com.symezo.app.ledscreen.dialogs.MyAlertDialog;
import com.symezo.app.ledscreen.dialogs.MyProgressDialog;
import com.symezo.app.ledscreen.models.ArtData;
import com.symezo.app.ledscreen.models.brush.Brush;
import com.symezo.app.ledscreen.models.brush.BrushFactory;
import com.symezo.app.ledscreen.views.ArtBoard;
import com.umeng.analytics.MobclickAgent;

import io.github.pritavio.colorslider.ColorPickerDialog;
import io.github.pritavio.colorslider.ColorSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArtBoardActivity extends Activity {
    private static final String TAG = ArtBoardActivity.class.getSimpleName();
    public static final String PREF_BRUSH_COLOR = "brush_color";
    public static final String PREF_BRUSH_SIZE = "brush_size";
    public static final String PREF_BRUSH = "brush";

    private SharedPreferences mSharedPreferences;
    private ArtBoard mArtBoard;
    private Brush mBrush;
    /**
     * White only until onCreate replaces it with the stored color or the theme's primary color.
     */
    private int mBrushColor = Color.WHITE;
    private int mBrushSize;
    private Button mResetButton;
    private Button mEraserBrushButton;
    private Button mBrushButton;
    private Button mBrushSizeButton;
    private Button mBrushColorButton;
    private Button mSaveButton;
    private Button mUndoButton;
    private SeekBar mSeekBar;
    /**
     * Null for a new drawing until its first successful save; whether it is null decides if a save
     * inserts a new record or updates the existing one.
     */
    private ArtData mArtData;
    /**
     * Never reassigned in the shown code; the eraser paints with it, and it is reapplied to the
     * board whenever a brush is chosen.
     */
    private int mBackgroundColor = Color.BLACK;
    /**
     * Set by the board's change listener, cleared when a save from the button starts, and set
     * again by saveFailed; Back saves only when it is true.
     */
    private boolean mEdited;
    /**
     * Fixed in onCreate, so every save of a new drawing during this session uses the same file
     * name.
     */
    private String mFileName;
    /**
     * Replaced on each showSavingDialog call; the save callbacks dismiss whichever instance is
     * current when they run.
     */
    private MyProgressDialog mSavingDialog;

    /**
     * With unsaved changes, Back first saves and finishes only after the save succeeds; otherwise
     * it behaves as the default Back.
     */
    @Override
    public void onBackPressed() {
        if (mEdited) {
            showSavingDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This runs on the worker thread; the file and database writes stay off the UI
                    // thread.
                    final boolean saved = saveArtImplement();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed save keeps the board open with the drawing still on it.
                            if (!saved) {
                                saveFailed();
                                return;
                            }
                            Intent outIntent = new Intent();
                            // After a first save, mArtData is the newly inserted record, so the
                            // caller gets that record rather than null.
                            outIntent.putExtra("artData", mArtData);
                            setResult(RESULT_CANCELED, outIntent);
                            mSavingDialog.dismiss();
                            finish();
                        }
                    });
                }
            }).start();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, so the board is as tall as the screen-sized canvas.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_artboard);
        Intent intent = getIntent();
        ArtData art = (ArtData) intent.getSerializableExtra("artData");
        // Number of screen widths the canvas spans; 2 when the intent gives no value.
        int canvasSize = intent.getIntExtra("canvasSize", 2);
        mSharedPreferences = getSharedPreferences("ArtBoardSetting", MODE_PRIVATE);
        // When nothing is stored yet, the defaults are the theme's primary color, size 21 and the
        // neon brush.
        mBrushColor = mSharedPreferences.getInt(PREF_BRUSH_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));
        mBrushSize = mSharedPreferences.getInt(PREF_BRUSH_SIZE, 21);
        mBrush = BrushFactory.createBrushWithType(mSharedPreferences.getInt(PREF_BRUSH, BrushFactory.TYPE_NEON));

        mResetButton = findViewById(R.id.reset);
        mArtBoard = findViewById(R.id.art_board);
        mEraserBrushButton = findViewById(R.id.eraser_brush);
        mSaveButton = findViewById(R.id.save);
        mBrushButton = findViewById(R.id.brush);
        mBrushSizeButton = findViewById(R.id.brush_size);
        mBrushColorButton = findViewById(R.id.brush_color);
        mUndoButton = findViewById(R.id.undo);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        Log.d(TAG, "screen width " + size.x);
        // Example: on a 1080 x 1920 screen with canvasSize 2, the canvas is 2160 x 1920.
        mArtBoard.setCanvasWidth(size.x * canvasSize);
        mArtBoard.setCanvasHeight(size.y);
        // createCanvas runs after the size setters, and it runs again below when a loaded image
        // changes the width.
        mArtBoard.createCanvas();
        mArtBoard.setBrush(mBrush);
        mArtBoard.setBrushSize(mBrushSize);
        mArtBoard.setBrushColor(mBrushColor);
        // Any change the board reports marks the drawing as unsaved.
        mArtBoard.setOnChangedListener(new ArtBoard.OnChangedListener() {
            @Override
            public void onChanged() {
                mEdited = true;
            }
        });
        if (art != null) {
            mArtData = art;
            Bitmap bitmap = BitmapFactory.decodeFile(art.getData());
            // An image that is gone or can't be read leaves the blank canvas, which a save then
            // writes back to the art's file.
            if (bitmap != null) {
                // The copy gives a mutable ARGB_8888 bitmap that the board can draw onto, whatever
                // config the decoder produced.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // The canvas takes the saved image's width, while the height stays the screen
                // height set above.
                mArtBoard.setCanvasWidth(bitmap.getWidth());
                mArtBoard.createCanvas();
                mArtBoard.setBackupBitmap(bitmap);
            }
            mFileName = art.getName();
        } else {
            // A new drawing is named from the current time in the yyyy-MM-dd-HH-mm-ss pattern,
            // followed by .png.
            mFileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".png";
        }

        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing happens only after the user confirms it in this dialog.
                showClearAlertDialog();
            }
        });
        mUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mArtBoard.undo();
            }
        });
        mEraserBrushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 4 is the eraser brush
                mBrush = BrushFactory.createBrushWithType(BrushFactory.TYPE_ERASER);
                mArtBoard.setBrush(mBrush);
                // Strokes painted in the background color hide what lies under them; mBrushColor
                // is left untouched, so choosing another brush later brings the real color back.
                mArtBoard.setBrushColor(mBackgroundColor);
                mArtBoard.setBackgroundColor(mBackgroundColor);
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEdited is cleared as soon as the save thread starts, not when it finishes; a
                // failed save sets it again.
                if (mEdited) {
                    saveArt();
                    mEdited = false;
                }
            }
        });
        mBrushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectBrushDialog();
            }
        });
        mBrushSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrushSizeDialog();
            }
        });
        mBrushColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrushColorDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Stores the brush settings each time the activity leaves the foreground, in addition to the
     * writes each dialog already makes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(PREF_BRUSH_SIZE, mBrushSize);
        editor.putInt(PREF_BRUSH_COLOR, mBrushColor);
        int type = BrushFactory.getTypeOfBrush(mBrush);
        // brush types 0 and 4 (eraser) are not remembered
        if (type != 0 && type != BrushFactory.TYPE_ERASER) {
            editor.putInt(PREF_BRUSH, type);
        }
        // apply writes in the background, so onPause does not wait for the disk.
        editor.apply();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Used by the save button. It saves the same way Back does, but the board stays open
     * afterwards.
     */
    public void saveArt() {
        showSavingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Compressing the PNG and writing to the database happen here, off the UI thread;
                // only the handling of the result goes back to it.
                final boolean saved = saveArtImplement();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!saved) {
                            saveFailed();
                            return;
                        }
                        // Handed back as Back does, since Back then finds nothing unsaved.
                        if (mArtData != null) setResult(RESULT_CANCELED, new Intent().putExtra("artData", mArtData));
                        // The dialog is dismissed only after a success; on failure, saveFailed
                        // dismisses it instead.
                        mSavingDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Called on the UI thread when saveArtImplement could not write the file: the drawing counts
     * as unsaved again and the user is told.
     */
    private void saveFailed() {
        mSavingDialog.dismiss();
        mEdited = true;
        Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs off the UI thread. If the board has no backup bitmap, nothing is written. Returns false
     * when the file can't be written.
     */
    public boolean saveArtImplement() {
        Bitmap bitmap = mArtBoard.getBackupBitmap();
        // Returning true here lets both callers dismiss the dialog and go on as if the save had
        // succeeded.
        if (bitmap == null) return true;
        if (mArtData == null) {
            // First save of a new drawing: the PNG is written into the art folder under mFileName,
            // and then a new row is inserted.
            File pngFile = new File(Constants.getArtFolder(), mFileName);
            try {
                FileOutputStream fout = new FileOutputStream(pngFile);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();
                ArtData art = new ArtData();
                art.setName(mFileName);
                art.setData(pngFile.getAbsolutePath());
                DBHelper.getInstance(ArtBoardActivity.this).insertArt(art);
                // Assigned only after the write and the insert, so if the file write fails,
                // mArtData stays null and the next save tries a new file and insert again.
                mArtData = art;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Later saves overwrite the file that the existing record points to.
            File pngFile = new File(mArtData.getData());
            try {
                FileOutputStream fout = new FileOutputStream(pngFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();
                // The thumbnail is cleared in the stored record because the image it came from has
                // just been replaced.
                mArtData.setThumbnail(null);
                DBHelper.getInstance(ArtBoardActivity.this).updateArt(mArtData);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public void showBrushColorDialog() {
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this);
        builder.setColor(mBrushColor);
        // Color changes apply to the board right away and are stored at once.
        builder.setOnColorChangedListener(new ColorSelector.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                mBrushColor = color;
                mArtBoard.setBrushColor(mBrushColor);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(PREF_BRUSH_COLOR, color);
                editor.apply();
            }
        });
        builder.setBackgroundColor(ContextCompat.getColor(this, R.color.dialogBgColor));
        builder.setPresetColors(Constants.colors);

        builder.create().show();
    }

    public void showBrushSizeDialog() {
        BrushSizeDialog dialog = BrushSizeDialog.newInstance();
        // The new size goes to both mBrushSize and the board; onPause also stores mBrushSize.
        dialog.setListener(new BrushSizeDialog.BrushSizeDialogListener() {
            @Override
            public void onSelectBrushSize(int newSize) {
                mBrushSize = newSize;
                mArtBoard.setBrushSize(newSize);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(PREF_BRUSH_SIZE, newSize);
                editor.apply();
            }
        });

        Bundle bundle = new Bundle();
        // The size handed to the dialog comes from mBrushSize, which holds the stored value or the
        // last one picked.
        bundle.putInt("current_size", mBrushSize);
        dialog.setArguments(bundle);

        dialog.show(this);
    }

    public void showClearAlertDialog() {
        final MyAlertDialog dialog = MyAlertDialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.warning));
        bundle.putString("message", getString(R.string.are_you_sure_to_clear));
        bundle.putString("ok_button_title", getString(R.string.ok));
        bundle.putString("cancel_button_title", getString(R.string.cancel));
        dialog.setArguments(bundle);
        // Only OK resets the board; Cancel just closes the dialog.
        dialog.setButtonsListener(new MyAlertDialog.ButtonsListener() {
            @Override
            public void onCancelButtonClicked(MyAlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onOkButtonClicked(MyAlertDialog dialog) {
                mArtBoard.reset();
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * Non-cancelable, so only the save callbacks close it.
     */
    public void showSavingDialog() {
        mSavingDialog = MyProgressDialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.saving));
        mSavingDialog.setArguments(bundle);
        mSavingDialog.setCancelable(false);
        mSavingDialog.show(this);
    }

    public void showSelectBrushDialog() {
        BrushSelectDialog dialog = BrushSelectDialog.newInstance();
        dialog.setListener(new BrushSelectDialog.BrushSelectDialogListener() {
            @Override
            public void onSelectBrush(Brush brush) {
                // Choosing any brush reapplies the stored color and the background color, which
                // also ends eraser mode.
                mBrush = brush;
                mArtBoard.setBrush(brush);
                mArtBoard.setBrushColor(mBrushColor);
                mArtBoard.setBackgroundColor(mBackgroundColor);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Unlike onPause, this stores the chosen type whatever its value, including the
                // eraser type.
                editor.putInt(PREF_BRUSH, BrushFactory.getTypeOfBrush(brush));
                editor.apply();
            }
        });
        // The dialog receives the class of the brush currently on the board; when the board has no
        // brush, nothing is passed.
        Brush brush = mArtBoard.getBrush();
        if (brush != null) {
            // The unchecked cast changes only the generic type, so it cannot fail at run time.
            dialog.setCurrentBrushClass((Class<Brush>) brush.getClass());
        }
        dialog.show(this);
    }
}
