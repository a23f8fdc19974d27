/*
 * Lets the user edit one stored LED text, preview it in an LEDScreenSurfaceView, open it full
 * screen and export the animation as a GIF. onCreate loads the first stored text or a default,
 * applies it to the view through setupLEDScreen, and hands the same LEDText and view to the
 * settings fragments, so every edit acts on one shared model that save() writes back. GIF export
 * runs on a worker thread and is steered by two volatile flags shared with the UI thread, which
 * makes the save button a start/cancel toggle.
 */
package com.symezo.app.ledscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.symezo.app.ledscreen.ad.AdProvider;
import com.symezo.app.ledscreen.db.DBHelper;
import com.symezo.app.ledscreen.dialogs.GifPreviewDialog;
import com.symezo.app.ledscreen.fragments.BasicSettingsFragment;
import com.symezo.app.ledscreen.fragments.ColorFragment;
import com.symezo.app.ledscreen.fragments.FaceFragment;
import com.symezo.app.ledscreen.models.LEDText;
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView;
import com.umeng.analytics.MobclickAgent;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Second resolution, so two exports started within the same second get the same file name.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
    private LEDScreenSurfaceView mLEDScreenSurfaceView;
    private RadioGroup mSegmentedControl;
    private EditText mEditText;
    /**
     * Shared with the fragments and the text watcher: every edit mutates this one instance, and
     * save() persists it.
     */
    private LEDText mLEDText;
    private Button mSaveImageBtn;
    AdProvider mAdProvider;
    BasicSettingsFragment mBasicSettingsFragment;
    ColorFragment mColorFragment;
    FaceFragment mFaceFragment;
    private int mLaunchCount;

    /**
     * Set on the UI thread before the worker starts and cleared by the frame listener or the catch
     * path; volatile because both threads use it.
     */
    private volatile boolean mEncodingGif;
    /**
     * Read only inside the frame callback, so encoding stops at the next update, not at once.
     */
    private volatile boolean mCancelEncodingGif;

    /**
     * Blocks taps and text edits and shows the hover view during encoding; it touches views, so
     * encodeGif posts it to the UI thread.
     */
    private void disableScreen() {
        mLEDScreenSurfaceView.setClickable(false);
        mEditText.setEnabled(false);
        findViewById(R.id.hover).setVisibility(View.VISIBLE);
    }

    private void enableScreen() {
        mLEDScreenSurfaceView.setClickable(true);
        mEditText.setEnabled(true);
        findViewById(R.id.hover).setVisibility(View.GONE);
    }

    /**
     * Returns right after installing the frame listener; from then on the listener owns the
     * encoder and finishes, cancels or closes it when the animation reports its end.
     */
    private void encodeGif() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disableScreen();
            }
        });
        // Restarting before the listener is attached makes the GIF begin at the start of the
        // animation.
        mLEDScreenSurfaceView.restart();
        try {
            final String fileName = "LED-" + mDateFormat.format(new Date()) + ".gif";
            final String filePath = new File(Constants.getAppFolder(), fileName).getAbsolutePath();
            // Frame size comes from the backing bitmap, so every bitmap passed to encodeFrame
            // matches the size given to init.
            final int width = mLEDScreenSurfaceView.getBackendBitmap().getWidth();
            final int height = mLEDScreenSurfaceView.getBackendBitmap().getHeight();
            final GifEncoder gifEncoder = new GifEncoder();
            gifEncoder.init(width, height, filePath, GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);

            mLEDScreenSurfaceView.setOnUpdateListener(new LEDScreenSurfaceView.OnUpdateListener() {
                private int count = 0;
                private long intervalCount = 0;

                @Override
                public void onUpdate(final Bitmap bitmap, long interval, final int progress, boolean end) {
                    count++;
                    intervalCount += interval;

                    Log.d(TAG, "encode gif " + count + " progress " + progress + " interval " + interval);
                    // Cancel path: close the encoder, delete the partial file, detach this
                    // listener and reset the view's step before restoring the button and screen.
                    if (mCancelEncodingGif) {
                        gifEncoder.close();
                        mEncodingGif = false;
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        mLEDScreenSurfaceView.setOnUpdateListener(null);
                        mLEDScreenSurfaceView.setStep(1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSaveImageBtn.setText(R.string.save_image);
                                enableScreen();
                                Toast.makeText(MainActivity.this, R.string.cancel_encoding_gif, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    if (!end) {
                        // Samples at a fixed delay of 100 per GIF frame: with updates every 30,
                        // the fourth update reaches 120 and is encoded, and the 20 surplus is
                        // discarded rather than carried over.
                        if (intervalCount >= 100) {
                            intervalCount = 0;
                            gifEncoder.encodeFrame(bitmap, 100);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The button label shows progress while it also serves as the
                                    // cancel control.
                                    mSaveImageBtn.setText(getString(R.string.saving_image, progress));
                                }
                            });
                        }
                    } else {
                        // The bitmap of the final update is not encoded; the file is closed and
                        // the listener detached before the UI thread shares the file.
                        gifEncoder.close();
                        mEncodingGif = false;
                        mLEDScreenSurfaceView.setOnUpdateListener(null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSaveImageBtn.setText(R.string.save_image);
                                enableScreen();
                                //把文件插入到系统图库
                                shareGif(new File(filePath));
                                // shareGif returns quietly if the file is missing, but this toast
                                // with the path is still shown.
                                Toast.makeText(MainActivity.this, getString(R.string.encode_gif_success) + filePath, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // Setup failed before the listener was installed, so the flag must be cleared here or
            // the next tap would only request a cancel.
            e.printStackTrace();
            mEncodingGif = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableScreen();
                    Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * An id of -1 marks a text not yet stored; it is inserted only when non-empty. A stored text
     * is always updated, even when now empty.
     */
    private void save() {
        if (mLEDText.getId() == -1) {
            if (!TextUtils.isEmpty(mLEDText.getText()))
                DBHelper.getInstance(this).insertLEDText(mLEDText);
        } else {
            DBHelper.getInstance(this).updateLEDText(mLEDText);
        }
    }

    /**
     * The field is filled before the watcher is added, so this setText does not echo back into the
     * view and model.
     */
    private void setUpText() {
        mEditText.setText(mLEDText.getText());
        mLEDScreenSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first because the full screen activity receives only the id; the empty
                // check comes after, so an emptied stored text is still updated.
                save();
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    Toast.makeText(MainActivity.this, getString(R.string.textEmpty), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(MainActivity.this, LEDScreenActivity.class);
                intent.putExtra("com.symezo.app.ledscreen.LEDTEXT_ID", mLEDText.getId());
                startActivity(intent);
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke updates preview and model; persistence waits for save().
                mLEDScreenSurfaceView.setText(s.toString());
                mLEDText.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Applies every stored setting of the text to the view; LEDScreenActivity shows a stored row
     * the same way.
     */
    static void setupLEDScreen(LEDScreenSurfaceView ledScreenSurfaceView, LEDText ledText) {
        ledScreenSurfaceView.setText(ledText.getText());
        ledScreenSurfaceView.setInterval(ledText.getSpeed());
        ledScreenSurfaceView.setResolution(ledText.getResolution());
        // Orientation is stored as the enum ordinal and must be a valid index into
        // Orientation.values().
        ledScreenSurfaceView.setOrientation(LEDScreenSurfaceView.Orientation.values()[ledText.getOrientation()]);
        ledScreenSurfaceView.setBgColor(ledText.getBgColor());
        ledScreenSurfaceView.setForegroundColor(ledText.getFontColor());
        ledScreenSurfaceView.setAntiAlias(ledText.isAntiAlias());
        ledScreenSurfaceView.setTextSize(ledText.getTextSize());
        ledScreenSurfaceView.setBlurRadius(ledText.getBlurRadius());
        ledScreenSurfaceView.setNeonMode(ledText.isNeonMode());
        // Shape is matched on PointType's value, not its ordinal; with no match the view keeps its
        // current point type.
        for (int i=0; i<LEDScreenSurfaceView.PointType.values().length; i++) {
            LEDScreenSurfaceView.PointType type = LEDScreenSurfaceView.PointType.values()[i];
            if (type.getValue() == ledText.getShape()) {
                ledScreenSurfaceView.setPointType(type);
            }
        }
        ledScreenSurfaceView.setFlash(ledText.isFlash());
    }

    private void setupSaveImageBtn() {
        mSaveImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write permission the tap only requests it, with code 2000, and returns;
                // encoding starts on a later tap.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000);
                    return;
                }
                if (mEncodingGif) {
                    mCancelEncodingGif = true;
                    return;
                }
                MobclickAgent.onEvent(MainActivity.this, "GIF_LED");
                // Flags are set before the thread starts, so a quick second tap already sees
                // mEncodingGif and cancels instead of starting a second encoder.
                mEncodingGif = true;
                mCancelEncodingGif = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        encodeGif();
                    }
                }).start();
            }
        });
    }

    private void setupSegmentedControl() {
        // Checked before the listener is attached, so no transaction runs here; onCreate commits
        // the basic settings fragment itself, after creating the fragments the listener later
        // uses.
        mSegmentedControl.check(R.id.basic_settings);
        mSegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Any other id leaves the transaction empty.
                switch (checkedId) {
                    case R.id.basic_settings:
                        transaction.replace(R.id.container, mBasicSettingsFragment);
                        break;
                    case R.id.color:
                        transaction.replace(R.id.container, mColorFragment);
                        break;
                }
                transaction.commit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences sp = getSharedPreferences("Config", Context.MODE_PRIVATE);
        mLaunchCount = sp.getInt("launch_count", 1);

        mEditText = findViewById(R.id.text);
        mLEDScreenSurfaceView = findViewById(R.id.ledScreenView);
        mSegmentedControl = findViewById(R.id.segmentedcontrol);
        mSaveImageBtn = findViewById(R.id.saveImage);

        // A null or empty list falls back to the database default.
        List<LEDText> ledTexts = DBHelper.getInstance(this).getAllLEDText();
        if (ledTexts == null || ledTexts.size() == 0) {
            Log.e(TAG, "mLEDText is null");
            mLEDText = DBHelper.getInstance(this).getDefault();
        } else {
            mLEDText = ledTexts.get(0);
            Log.e(TAG, "LEDText is " + mLEDText.getText());
        }
        setUpText();
        setupLEDScreen(mLEDScreenSurfaceView, mLEDText);
        setupSegmentedControl();
        setupSaveImageBtn();


        // Both settings fragments get the same LEDText and view, so their changes show live and
        // are saved with the rest.
        mBasicSettingsFragment = new BasicSettingsFragment();
        mBasicSettingsFragment.setLEDText(mLEDText);
        mBasicSettingsFragment.setLEDScreenSurfaceView(mLEDScreenSurfaceView);
        mColorFragment = new ColorFragment();
        mColorFragment.setLEDText(mLEDText);
        mColorFragment.setLEDScreenSurfaceView(mLEDScreenSurfaceView);
        mFaceFragment = new FaceFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, mBasicSettingsFragment);
        transaction.commit();
    }

    /**
     * Does nothing if the file is gone; otherwise passes it to Constants.insertGifToMedia and
     * shows a preview dialog.
     */
    private void shareGif(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        Constants.insertGifToMedia(MainActivity.this, file);
        GifPreviewDialog dialog = new GifPreviewDialog();
        dialog.setGifPath(file.getAbsolutePath());
        dialog.show(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Makes a running encode stop at its next frame update, deleting its partial file.
        mCancelEncodingGif = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the database in step with edits made here and in the
        // fragments.
        save();
        MobclickAgent.onPause(this);
        Map<String, String> map = new HashMap<>();
        map.put("Text", mLEDText.getText());
        map.put("Resolution", "" + mLEDText.getResolution());
        // Orientation 0 gets one label and every other value the other.
        map.put("Orientation", mLEDText.getOrientation() == 0 ? "向右" : "向左");
        map.put("Speed", "" + mLEDText.getSpeed());
        map.put("AntiAlias", mLEDText.isAntiAlias() ? "开" : "关");
        MobclickAgent.onEvent(this, "ledtext", map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus gain, once the view has a laid-out height.
        if (hasFocus) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point p = new Point();
            wm.getDefaultDisplay().getSize(p);
            int height = mLEDScreenSurfaceView.getHeight();
            // r is the display's long side over its short side in any rotation: a 1080x1920
            // display gives about 1.778, so a 300 px tall view becomes 533 px wide after
            // truncation.
            float r = (p.x > p.y ? (p.x * 1.0f) / (p.y * 1.0f) : (p.y * 1.0f) / (p.x * 1.0f));
            int width = (int) ((height) * r);
            ViewGroup.LayoutParams params = mLEDScreenSurfaceView.getLayoutParams();
            params.width = width;
            mLEDScreenSurfaceView.setLayoutParams(params);
            mLEDScreenSurfaceView.setVisibility(View.VISIBLE);
        }
    }
}
