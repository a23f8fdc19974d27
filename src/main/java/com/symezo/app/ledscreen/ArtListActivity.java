/*
 * Hosts the art-scrolling screen. It shows a preview surface with the current art, buttons that
 * open ArtBoardActivity to create or edit art, a segmented control that swaps a list fragment and
 * a settings fragment, and a button that exports the preview as a GIF or PNG. Settings callbacks
 * update fields and the preview, and onPause writes those fields to shared preferences that
 * onCreate reads back. Export runs on a worker thread and is driven frame by frame by the
 * preview's update listener, while two volatile flags coordinate start, cancel and finish with the
 * UI thread.
 */
package com.symezo.app.ledscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.symezo.app.ledscreen.ad.AdProvider;
import com.symezo.app.ledscreen.db.DBHelper;
import com.symezo.app.ledscreen.dialogs.GifPreviewDialog;
import com.symezo.app.ledscreen.fragments.ArtListFragment;
import com.symezo.app.ledscreen.fragments.ArtSettingsFragment;
import com.symezo.app.ledscreen.models.ArtData;
import com.symezo.app.ledscreen.models.BorderMarqueeData;
import com.symezo.app.ledscreen.utils.DialogUtils;
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView;
import com.umeng.analytics.MobclickAgent;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as listener for both fragments: the settings callbacks keep fields in step with the
 * preview, and the list callback changes the current art.
 */
public class ArtListActivity extends AppCompatActivity implements ArtListFragment.ArtListFragmentListener, ArtSettingsFragment.Listener {
    /**
     * Preference file and keys; onPause writes the values and onCreate reads them back with
     * defaults.
     */
    public static final String PREF_NAME = "ArtSettings";
    public static final String PREF_CANVAS_SIZE = "canvas_size";
    public static final String PREF_ORIENTATION = "orientation";
    public static final String PREF_SPEED = "speed";
    public static final String PREF_SCROLL = "scroll";
    private static final String TAG = ArtListActivity.class.getSimpleName();

    private Button mNewArtButton;
    private Button mEditArtButton;
    private RadioGroup mSegmentedControl;
    private Button mSaveImageBtn;
    private ArtPlaySurfaceView mArtPlaySurfaceView;

    private ArtListFragment mArtListFragment;
    private ArtSettingsFragment mArtSettingsFragment;
    /**
     * Art shown in the preview and passed to the edit and play screens; it is null until an art
     * loads, and both of those clicks do nothing while it is null.
     */
    private ArtData mCurrentArtData;
    private int mCanvasSize;
    private int mOrientaion = 0;
    private int mSpeed;
    private boolean mScroll;
    private BorderMarqueeData mBorderData;
    private SharedPreferences mSharedPreferences;
    AdProvider mAdProvider;
    /**
     * Set true on the UI thread when an export starts and back to false on the finish, cancel and
     * failure paths; while it is true, a save click requests cancellation instead of starting a
     * second export.
     */
    private volatile boolean mEncodingGif = false;
    /**
     * Checked by the frame listener on each update; set by a second save click or by onDestroy,
     * and reset just before each new export.
     */
    private volatile boolean mCancelEncodingGif = false;
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss");

    /**
     * 绑定按键
     */
    private void bindEvents() {
        mNewArtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New art needs storage write permission; if it is missing, the request goes out
                // with code 1000 and this click does nothing more, so the user must tap again
                // after granting.
                if (checkPermission()) {
                    Intent intent = new Intent(ArtListActivity.this, ArtBoardActivity.class);
                    intent.putExtra("canvasSize", mCanvasSize);
                    // Request code 0 is shared with editing, and onActivityResult takes the
                    // returned art for either.
                    startActivityForResult(intent, 0);
                }
            }
        });

        mEditArtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentArtData == null) return;
                if (checkPermission()) {
                    Intent intent = new Intent(ArtListActivity.this, ArtBoardActivity.class);
                    intent.putExtra("artData", mCurrentArtData);
                    startActivityForResult(intent, 0);
                }
            }
        });

        mArtPlaySurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentArtData == null) return;
                // An enabled border needs pro, so non-pro users get the upgrade dialog instead of
                // the player.
                if (mBorderData != null && mBorderData.isEnable() && !Constants.isPro(ArtListActivity.this)) {
                    DialogUtils.showUpgradeProDialog(ArtListActivity.this, getResources().getString(R.string.border_marquee_pro_tips));
                } else {
                    // The player receives the art plus the current speed and scroll mode; it reads
                    // the border settings itself.
                    Intent intent = new Intent(ArtListActivity.this, ArtPlayActivity.class);
                    intent.putExtra("artData", mCurrentArtData);
                    intent.putExtra("speed", mSpeed);
                    intent.putExtra("scroll", mScroll);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Blocks input during an export: the hover view covers the screen and the preview, new, edit
     * and tab controls stop responding, while the save button stays enabled so it can cancel.
     */
    private void disableScreen() {
        mArtPlaySurfaceView.setClickable(false);
        findViewById(R.id.hover).setVisibility(View.VISIBLE);
        mNewArtButton.setEnabled(false);
        mEditArtButton.setEnabled(false);
        mSegmentedControl.setEnabled(false);
    }

    /**
     * Reverses disableScreen; each export path calls it on the UI thread.
     */
    private void enableScreen() {
        mArtPlaySurfaceView.setClickable(true);
        findViewById(R.id.hover).setVisibility(View.GONE);
        mNewArtButton.setEnabled(true);
        mEditArtButton.setEnabled(true);
        mSegmentedControl.setEnabled(true);
    }

    /**
     * 生成GIF；不滚动时保存为静态PNG图片。
     */
    private void encodeGif() {
        // encodeGif runs on a worker thread, so view changes go through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disableScreen();
            }
        });

        // Without scrolling, a single frame is the whole image, so one PNG is written
        // synchronously on this thread.
        if (!mArtPlaySurfaceView.isScroll()) {
            try {
                final String fileName = "ArtScroll-" + mDateFormat.format(new Date()) + ".png";
                final String pngPath = new File(Constants.getAppFolder(), fileName).getAbsolutePath();
                FileOutputStream fos = new FileOutputStream(pngPath);
                // An earlier GIF leaves its last frame in the backend bitmap; restart drops it.
                mArtPlaySurfaceView.restart();
                mArtPlaySurfaceView.getBackendBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                mEncodingGif = false;
                mArtPlaySurfaceView.setOnUpdateListener(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSaveImageBtn.setText(R.string.save_image);
                        enableScreen();

                        // Adds the file to the media store and shows it in the preview dialog.
                        shareGif(new File(pngPath));

                        Toast.makeText(ArtListActivity.this, getString(R.string.encode_gif_success) + pngPath, Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                encodeGifFailed();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                encodeGifFailed();
                return;
            }
        }

        // Scrolling path: frames are encoded as the preview advances, so encodeGif returns right
        // after attaching the listener while mEncodingGif stays true.
        try {
            final String fileName = "ArtScroll-" + mDateFormat.format(new Date()) + ".gif";
            final String filePath = new File(Constants.getAppFolder(), fileName).getAbsolutePath();
            // The GIF matches the preview's on-screen size in pixels.
            int width = mArtPlaySurfaceView.getWidth();
            int height = mArtPlaySurfaceView.getHeight();

            final GifEncoder gifEncoder = new GifEncoder();

            if (mArtPlaySurfaceView.isScroll()) {
                gifEncoder.init(width, height, filePath, GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
            }

            // Restarts playback so captured frames begin at the start of the animation.
            mArtPlaySurfaceView.restart();

            mArtPlaySurfaceView.setOnUpdateListener(new ArtPlaySurfaceView.OnUpdateListener() {
                // Counts updates only for the log line.
                private int count = 0;
                // Interval summed since the last encoded frame; interval is a long, and += narrows
                // it to int.
                int intervalCount = 0;

                @Override
                public void onUpdate(Bitmap bitmap, long interval, final int progress, final boolean finished) {
                    count++;
                    intervalCount += interval;
                    Log.d(TAG, "encode gif " + count + " progress " + progress + " interval " + interval);

                    // Cancel: the encoder is closed and the partial file deleted, then the
                    // listener detaches itself so no further updates reach the encoder.
                    if (mCancelEncodingGif) {
                        gifEncoder.close();
                        mEncodingGif = false;
                        File file = new File(filePath);
                        if (file.exists()) file.delete();

                        mArtPlaySurfaceView.setOnUpdateListener(null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSaveImageBtn.setText(R.string.save_image);
                                enableScreen();
                                Toast.makeText(ArtListActivity.this, R.string.cancel_encoding_gif, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    // Frames are sampled only once the summed intervals reach 100, and each gets
                    // delay 100. For example, intervals of 40, 40 and 40 sum to 120 on the third
                    // update, which encodes that bitmap and resets the sum to 0, dropping the
                    // extra 20. The progress text updates at the same rate.
                    if (!finished) {
                        if (intervalCount >= 100) {
                            intervalCount = 0;
                            gifEncoder.encodeFrame(bitmap, 100);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSaveImageBtn.setText(getString(R.string.saving_image, progress));
                                }
                            });
                        }
                    } else {
                        // Closing the encoder completes the file before it is shared on the UI
                        // thread.
                        gifEncoder.close();
                        mEncodingGif = false;
                        mArtPlaySurfaceView.setOnUpdateListener(null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSaveImageBtn.setText(R.string.save_image);
                                enableScreen();

                                shareGif(new File(filePath));
                                Toast.makeText(ArtListActivity.this, getString(R.string.encode_gif_success) + filePath, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
            );
        } catch (FileNotFoundException e) {
            // Only gifEncoder.init in this block can throw this checked exception, so this covers
            // an output file that cannot be created.
            e.printStackTrace();
            encodeGifFailed();
        }
    }

    /**
     * Undoes disableScreen when the image file can't be written, so the next click saves again.
     */
    private void encodeGifFailed() {
        mEncodingGif = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableScreen();
                Toast.makeText(ArtListActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scales both axes by the same factor so the result is height pixels tall and keeps its aspect
     * ratio; for example, a 256x64 source with height 384 gets scale 6.0 and becomes 1536x384. The
     * source is not recycled here.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int height) {
        Matrix matrix = new Matrix();
        float scale = (height * 1.0f) / (bitmap.getHeight() * 1.0f);
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void setupPreview() {
        // Shows the first row from queryArt; the current art is set only when its thumbnail loads,
        // so an unreadable image leaves the preview empty and mCurrentArtData null.
        List<ArtData> list = DBHelper.getInstance(this).queryArt();
        if (list.size() > 0) {
            Bitmap bitmap = getThumbnail(list.get(0));
            if (bitmap != null) {
                mArtPlaySurfaceView.setBitmap(bitmap);
                mCurrentArtData = list.get(0);
                ArtData.setCurrentArtData(mCurrentArtData);
            }
        }
    }

    private void setupSaveImageBtn() {
        mSaveImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 2000, which onRequestPermissionsResult does not react to, so a
                // denial here shows no toast.
                if (ActivityCompat.checkSelfPermission(ArtListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ArtListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000);
                    return;
                }

                // With no preview image there is nothing to export.
                if (mArtPlaySurfaceView.getBitmap() == null) return;

                // A click during an export only raises the cancel flag, and the listener acts on
                // it at its next update.
                if (mEncodingGif) {
                    mCancelEncodingGif = true;
                    return;
                }

                // 友盟统计事件：美术字GIF图
                MobclickAgent.onEvent(ArtListActivity.this, "GIF_ART");

                // The flags are set on the UI thread before the worker starts, so a quick second
                // click already sees an export in progress.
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
        // The list tab is checked before the listener is attached, so no transaction runs here;
        // onCreate adds the list fragment itself.
        mSegmentedControl.check(R.id.art_list);
        mSegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Both fragments are created once in onCreate and reused, so replace swaps the
                // same instances back and forth.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                switch (checkedId) {
                    case R.id.art_list:
                        transaction.replace(R.id.container, mArtListFragment);
                        break;
                    case R.id.settings:
                        transaction.replace(R.id.container, mArtSettingsFragment);
                        break;
                    default:
                        break;
                }
                transaction.commit();
            }
        });
    }

    private void shareGif(File file) {
        // Returns silently for a null or missing file.
        if (file == null || !file.exists()) return;

        Constants.insertGifToMedia(this, file);

        GifPreviewDialog dialog = new GifPreviewDialog();
        dialog.setGifPath(file.getAbsolutePath());
        dialog.show(this);
    }

    /**
     * Returns whether storage write permission is granted and requests it with code 1000 when it
     * is not; callers act only on true.
     */
    public boolean checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return false;
        }

        return true;
    }

    /**
     * Returns the cached thumbnail if its file exists. Otherwise it decodes the full image at
     * data.getData(), scales it to a fifth of the display height, writes it as PNG into the art
     * folder and stores that path in the database. For example, a 1920-pixel-tall display gives
     * 384-pixel-tall thumbnails. Returns null when the image cannot be decoded.
     */
    public Bitmap getThumbnail(ArtData data) {
        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);

        Log.d(TAG, "thumbnail " + data.getThumbnail());
        boolean isExist = data.getThumbnail() == null ? false : new File(data.getThumbnail()).exists();

        if (!isExist) {
            Log.d(TAG, "创建thumbnail");
            Bitmap bitmap = BitmapFactory.decodeFile(data.getData());
            if (bitmap == null) return null;

            Bitmap bm = getScaledBitmap(bitmap, point.y / 5);
            bitmap.recycle();

            // Combining the id and the name gives each art its own thumbnail file.
            String fileName = "thumbnail-" + data.getId() + "-" + data.getName();
            File file = new File(Constants.getArtFolder(), fileName);

            try {
                FileOutputStream fos = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
                data.setThumbnail(file.getAbsolutePath());
                DBHelper.getInstance(this).updateArt(data);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bm;
        } else {
            return BitmapFactory.decodeFile(data.getThumbnail());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // New and edit launches both use request code 0; the returned art becomes current and its
        // thumbnail, created if needed, fills the preview.
        if (requestCode == 0) {
            if (data != null) {
                ArtData artData = (ArtData) data.getSerializableExtra("artData");
                mCurrentArtData = artData;
                ArtData.setCurrentArtData(mCurrentArtData);
                mArtPlaySurfaceView.setBitmap(getThumbnail(artData));
            } else {
                Log.e(TAG, "data is null!!!!");
            }
        }
    }

    @Override
    public void onBorderDataChanged(ArtSettingsFragment artSettingsFragment, BorderMarqueeData data) {
        this.mBorderData = data;
        mArtPlaySurfaceView.setBorderMarqueeData(data);
        if (data.isEnable()) {
            mArtPlaySurfaceView.setBackgroundDrawable(null);
        } else {
            mArtPlaySurfaceView.setBackgroundResource(R.drawable.border);
        }
    }

    @Override
    public void onCanvasSizeChanged(ArtSettingsFragment artSettingsFragment, int dp) {
        // Only stored here; the next new-art launch uses it and onPause persists it.
        mCanvasSize = dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_art_list);

        mArtPlaySurfaceView = findViewById(R.id.art_preview);
        mNewArtButton = findViewById(R.id.new_art);
        mEditArtButton = findViewById(R.id.edit_art);
        mSegmentedControl = findViewById(R.id.segmentedcontrol);
        mSaveImageBtn = findViewById(R.id.saveImage);

        // Defaults are canvas size 2, orientation 0, speed 10 and scrolling on.
        mSharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        mCanvasSize = mSharedPreferences.getInt(PREF_CANVAS_SIZE, 2);
        mOrientaion = mSharedPreferences.getInt(PREF_ORIENTATION, 0);
        mSpeed = mSharedPreferences.getInt(PREF_SPEED, 10);
        mScroll = mSharedPreferences.getBoolean(PREF_SCROLL, true);

        mArtPlaySurfaceView.setStepLength(mSpeed);
        mArtPlaySurfaceView.setScroll(mScroll);

        // Border settings come from BorderMarqueeData rather than this activity's preferences; an
        // enabled border clears the static background, as onBorderDataChanged does.
        mBorderData = BorderMarqueeData.getArtScrollData(this);
        if (mBorderData.isEnable()) {
            mArtPlaySurfaceView.setBackgroundResource(0);
        }
        mArtPlaySurfaceView.setBorderMarqueeData(BorderMarqueeData.getArtScrollData(this));

        mArtListFragment = new ArtListFragment();
        mArtListFragment.setListener(this);

        // The settings fragment starts with the loaded values so its controls match the preview.
        mArtSettingsFragment = new ArtSettingsFragment();
        mArtSettingsFragment.setCanvasSize(mCanvasSize);
        mArtSettingsFragment.setOrientaion(mOrientaion);
        mArtSettingsFragment.setScroll(mScroll);
        mArtSettingsFragment.setSpeed(mSpeed);
        mArtSettingsFragment.setListener(this);

        setupSegmentedControl();
        bindEvents();

        // The list content is added directly, matching the tab checked in setupSegmentedControl.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, mArtListFragment);
        transaction.commit();

        setupPreview();
        setupSaveImageBtn();

        Log.d(TAG, "onCreate finished");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells a running GIF export to stop and delete its partial file at its next frame.
        mCancelEncodingGif = true;
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onOrientationChanged(ArtSettingsFragment artSettingsFragment, int orientation) {
        // Only stored and persisted; nothing here applies it to the preview.
        this.mOrientaion = orientation;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the four settings on every pause so the next onCreate restores them; apply
        // writes asynchronously.
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putInt(PREF_CANVAS_SIZE, mCanvasSize);
        e.putInt(PREF_ORIENTATION, mOrientaion);
        e.putInt(PREF_SPEED, mSpeed);
        e.putBoolean(PREF_SCROLL, mScroll);
        e.apply();

        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a denial of the code-1000 request from checkPermission shows a long toast.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "没有写入SD卡权限", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the preview from the current art on each resume and recreates the thumbnail file
        // if it was removed.
        if(mCurrentArtData != null){
            mArtPlaySurfaceView.setBitmap(getThumbnail(mCurrentArtData));
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onScrollChanged(ArtSettingsFragment artSettingsFragment, boolean scroll) {
        this.mScroll = scroll;
        mArtPlaySurfaceView.setScroll(mScroll);
    }

    @Override
    public void onSelectedArt(ArtData data) {
        // Decodes the stored thumbnail path directly, without the fallback in getThumbnail that
        // creates a missing thumbnail.
        mCurrentArtData = data;
        ArtData.setCurrentArtData(mCurrentArtData);
        Bitmap bitmap = BitmapFactory.decodeFile(data.getThumbnail());
        mArtPlaySurfaceView.setBitmap(bitmap);
    }

    @Override
    public void onSpeedChanged(ArtSettingsFragment artSettingsFragment, int speed) {
        this.mSpeed = speed;
        mArtPlaySurfaceView.setStepLength(speed);
    }

    /**
     * 按屏幕长边与短边之比调整预览控件宽度。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // For example, a 1080x1920 screen and a 200-pixel-tall preview give 1920/1080*200 = 355.5,
        // truncated to a width of 355, whichever way the screen is turned. The preview becomes
        // visible only after this resize.
        if (hasFocus) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);

            int height = mArtPlaySurfaceView.getHeight();
            int width;
            if (point.x > point.y) {
                width = (int) ((point.x * 1.0f) / (point.y * 1.0f) * height);
            } else {
                width = (int) ((point.y * 1.0f) / (point.x * 1.0f) * height);
            }

            ViewGroup.LayoutParams layoutParams = mArtPlaySurfaceView.getLayoutParams();
            layoutParams.width = width;
            mArtPlaySurfaceView.setLayoutParams(layoutParams);
            mArtPlaySurfaceView.setVisibility(View.VISIBLE);
        }
    }
}
