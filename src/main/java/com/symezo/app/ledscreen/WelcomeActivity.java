/*
 * Home menu of the app. onCreate counts launches in the Config preferences, starts the update
 * check and app-info refresh, reads the online payEnable flag, asks for missing permissions,
 * builds the UI and, outside pro, picks an ad provider. The title text is painted through a shader
 * over a generated bitmap of colored squares, giving it a dot-matrix look. Each menu button routes
 * through onClick to a feature screen or an action. The activity registers with EventBus in
 * onResume and unregisters in onPause, so the ActiveSuccessEvent handler only runs while the
 * screen is in the foreground.
 */
package com.symezo.app.ledscreen;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.symezo.app.ledscreen.ad.AdManager;
import com.symezo.app.ledscreen.ad.AdMobProvider;
import com.symezo.app.ledscreen.ad.GDTAdProvider;
import com.symezo.app.ledscreen.events.ActiveSuccessEvent;
import com.symezo.app.ledscreen.services.LockScreenService;
import com.symezo.app.ledscreen.utils.DialogUtils;
import com.symezo.app.ledscreen.utils.Statistics;
import com.umeng.analytics.MobclickAgent;

import io.github.pritavio.aboutpage.MyAppInfos;
import io.github.pritavio.updater.OnlineParams;
import io.github.pritavio.updater.Updater;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mLedScroll;
    private Button mArtScroll;
    private Button mTextScroll;
    private Button mClock;
    private Button mContactUs;
    private Button mRateUs;
    private ImageButton mRemoveAd;
    private Button mCloseLockScreenBtn;

    private TextView mTitleTop;

    /**
     * Pixel inset on every side of each dot cell. With r = 3, each 6x6 cell becomes a 4x4 filled
     * square, leaving a 2 px black gap between neighbouring dots.
     */
    private int mPointPadding = 1;

    SharedPreferences mSharedPreferences;

    /**
     * Starts true and is replaced by the online "payEnable" value when one exists. It is read only
     * by setupAd, and there only on non-Google-Play builds.
     */
    private boolean mShowPay = true;

    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Ratier.rateApp(this);

        mSharedPreferences = getSharedPreferences("Config", MODE_PRIVATE);

        int launchCount = mSharedPreferences.getInt("launch_count", 1);
        // Pre-increment means the stored value is one more than what was read. On first launch the
        // default 1 becomes 2.
        mSharedPreferences.edit().putInt("launch_count", ++launchCount).apply();

        Updater.getInstance(this).setUpdateUrl("https://updates.example/api/apps/LEDScreen/app.json");
        Updater.getInstance(this).checkUpdate(Constants.isGooglePlayVersion());
        Updater.getInstance(this).setDebug(false);
        MyAppInfos.getInstance(this).updateAppInfos(Constants.isGooglePlayVersion());

        // Must be read before setupAd runs, since that uses mShowPay. Boolean.valueOf yields false
        // for any string other than "true" in any letter case.
        String showPay = OnlineParams.get("payEnable", null);
        if (showPay != null) {
            mShowPay = Boolean.valueOf(showPay);
            Log.d(TAG, "showPay: " + mShowPay);
        }

        // Uses request code 1000, which onRequestPermissionsResult checks for.
        checkPermission();

        initUI();

        // Runs after initUI because setupAd changes mRemoveAd, which initUI looks up.
        if (!Constants.isPro(this)) {
            setupAd();
        }

        // Check google play service required
        if (Constants.isGooglePlayPro() && !Constants.hasGooglePlayService(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert).setMessage(R.string.google_play_service_required).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    WelcomeActivity.this.finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        startService(new Intent(this, LockScreenService.class));
    }

    /**
     * Collects only permissions not yet granted; READ_PHONE_STATE is asked for only outside Google
     * Play builds. When nothing is missing, no request is made.
     */
    private void checkPermission() {
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!Constants.isGooglePlayVersion()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        if (permissions.size() > 0) {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            ActivityCompat.requestPermissions(this,
                    permissionArray,
                    1000);
        }
    }

    /**
     * Fills the cell shrunk by mPointPadding on all four sides, so adjacent dots stay separated.
     */
    private void drawPoint(Canvas canvas, Rect destRect, Paint pointPaint) {
        canvas.drawRect(
                destRect.left + mPointPadding,
                destRect.top + mPointPadding,
                destRect.left + destRect.width() - mPointPadding,
                destRect.top + destRect.height() - mPointPadding,
                pointPaint);
    }

    /**
     * Draws a black bitmap covered with a grid of square cells, each 2r wide. Rows start at 0 and
     * step by 2r up to and including height. With height 480 and r = 3, that gives 81 rows. The
     * column bound evaluates as (window_width / r) * 2; for width 1080 that is 720 cells of 6 px.
     * Cells outside the bitmap are clipped by the canvas. r must be positive: with r = 0 the
     * column bound divides by zero.
     */
    private Bitmap getBackgroudBitmap(int window_width, int height, int r) {
        Bitmap backgroundBM = Bitmap.createBitmap(window_width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(backgroundBM);
        canvas.drawColor(Color.BLACK);

        Paint pointPaint = new Paint();

        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(false);
        pointPaint.setColor(getResources().getColor(R.color.colorPrimary));

        int offsetY;
        Log.d(TAG, "r: " + r);
        for (offsetY = 0; offsetY <= height; offsetY += r * 2) {
            int offsetX = 0;
            for (int j = 0; j < window_width / r * 2; j++) {
                drawPoint(canvas, new Rect(offsetX, offsetY, offsetX + r * 2, offsetY + r * 2), pointPaint);
                offsetX += r * 2;
            }
        }


        Log.d(TAG, "r: " + r);
        Log.d(TAG, "y: " + offsetY);
        return backgroundBM;
    }


    private void initUI() {
        mCloseLockScreenBtn = findViewById(R.id.closeLockScreen);
        mTitleTop = findViewById(R.id.title_top);
        setupTitleView();

        mLedScroll = findViewById(R.id.led_scroll);
        mArtScroll = findViewById(R.id.art_scroll);
        mTextScroll = findViewById(R.id.text_scroll);
        mClock = findViewById(R.id.clock);
        mContactUs = findViewById(R.id.contact);
        mRateUs = findViewById(R.id.rate_us);
        mRemoveAd = findViewById(R.id.remove_ad);
        if (Constants.isGooglePlayFree()) {
            mRemoveAd.setVisibility(View.VISIBLE);
        } else {
            mRemoveAd.setVisibility(View.GONE);
        }
        setupButtons();
    }

    /**
     * Only Google Play builds replace the title text; other builds keep the layout's text.
     */
    private void setupTitleView() {
        if (Constants.isGooglePlayVersion()) {
            mTitleTop.setText("LED SCROLL");
        }

        // Blurs the glyph edges with radius 5 so the dotted fill looks like glowing LEDs.
        BlurMaskFilter filter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        mTitleTop.getPaint().setMaskFilter(filter);

        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);

        // Dot size follows the font: a 90 px text size gives r = 3, so 6 px cells. The bitmap
        // spans the screen width and a quarter of its height.
        Bitmap backgroundBM = getBackgroudBitmap(point.x, point.y / 4, (int) (mTitleTop.getTextSize() / 30));

        // CLAMP repeats edge pixels if the text extends past the bitmap, rather than tiling the
        // dot pattern.
        BitmapShader shader = new BitmapShader(backgroundBM, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mTitleTop.getPaint().setShader(shader);
        mTitleTop.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        mTitleTop.getPaint().setFilterBitmap(true);

    }

    /**
     * Google Play free builds get AdMob. Non-Google-Play builds hide the remove-ad button first,
     * then show GDT ads only when Constants.isShowAd is true. The remove-ad button is shown only
     * if mShowPay is also set. Other Google Play builds install no provider here.
     */
    private void setupAd() {
        if (Constants.isGooglePlayFree()) {
            AdManager.getInstance().setAdProvider(new AdMobProvider(this));

        } else if (!Constants.isGooglePlayVersion()) {
            mRemoveAd.setVisibility(View.GONE);

            if (Constants.isShowAd() ) {
                if (mShowPay) {
                    mRemoveAd.setVisibility(View.VISIBLE);
                }
                AdManager.getInstance().setAdProvider(new GDTAdProvider(this));
            } else {
                mRemoveAd.setVisibility(View.GONE);
            }
        }
    }

    private void setupButtons() {
        mLedScroll.setOnClickListener(this);
        mArtScroll.setOnClickListener(this);
        mTextScroll.setOnClickListener(this);
        mClock.setOnClickListener(this);
        mContactUs.setOnClickListener(this);
        mRateUs.setOnClickListener(this);
        mRemoveAd.setOnClickListener(this);
        mCloseLockScreenBtn.setOnClickListener(this);
    }

    /**
     * Not cancelable, so only the negative button closes it. Its null listener lets the button
     * simply dismiss the dialog.
     */
    public void showDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNegativeButton("好的", null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Exact package-name match; any other package, including a differently suffixed one, counts as
     * not pro.
     */
    public boolean isProVersion() {
        String packageName = getPackageName();
        return packageName.equals("com.symezo.app.ledscreen.pro");
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the stored fields. Each menu branch logs a Statistics
        // menu event before acting.
        if (v == mLedScroll) {
            Statistics.menuEvent(this, "字幕滚动");
            startActivity(new Intent(this, MainActivity.class));
        } else if (v == mArtScroll) {
            Statistics.menuEvent(this, "手绘滚动");
            startActivity(new Intent(this, ArtListActivity.class));
        } else if (v == mTextScroll) {
            Statistics.menuEvent(this, "文字滚动");
            startActivity(new Intent(this, TextScrollActivity.class));
        } else if (v == mClock) {
            Statistics.menuEvent(this, "时钟");
            startActivity(new Intent(this, ClockActivity.class));
        } else if (v == mContactUs) {
            Statistics.menuEvent(this, "关于我们");
            startActivity(new Intent(this, AboutActivity.class));
        } else if (v == mRateUs) {
            Statistics.menuEvent(this, "给我们评分");
            // Opens the store listing for this app's own package through a chooser with an empty
            // title.
            Intent shareIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            startActivity(Intent.createChooser(shareIntent, ""));
        } else if (v == mRemoveAd) {
            MobclickAgent.onEvent(this, "ClickPay");
            DialogUtils.showUpgradeProDialog(this);
        } else if (v == mCloseLockScreenBtn) {
            // Persists the None type and hides the button. onResume shows it again only when the
            // stored type differs from None.
            Constants.setLockScreenType(this, Constants.LockScreenType.None);
            mCloseLockScreenBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Updater singleton before the activity's own teardown.
        Updater.destroy();
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the view can be changed directly. Once activation succeeds,
     * the remove-ad button is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppActive(ActiveSuccessEvent event) {
        mRemoveAd.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        // Mirrors the register call in onResume; events posted while paused are not received.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            // Only grantResults[0] is examined. It is WRITE_EXTERNAL_STORAGE whenever that
            // permission was requested, because checkPermission adds it first. An empty array
            // falls into the granted branch.
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                MobclickAgent.onEvent(this, "denied_write_external");
            } else {
                MobclickAgent.onEvent(this, "granted_write_external");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Relies on setupAd having installed the AdMob provider in onCreate for Google Play free
        // builds.
        if (Constants.isGooglePlayFree())
            AdManager.getInstance().getAdProvider().showSoptAd(this);

        // Re-evaluated on every resume so the button reflects lock-screen changes made on other
        // screens.
        Constants.LockScreenType type = Constants.getLockScreenType(this);
        if (type != Constants.LockScreenType.None) {
            mCloseLockScreenBtn.setVisibility(View.VISIBLE);
        } else {
            mCloseLockScreenBtn.setVisibility(View.GONE);
        }

        // Applied last, so pro always ends with the remove-ad button hidden, whatever setupAd or
        // initUI set earlier.
        if (Constants.isPro(this)) {
            mRemoveAd.setVisibility(View.GONE);
        }
    }


    /**
     * Log tag for the debug output in onCreate and getBackgroudBitmap.
     */
    private static final String TAG = "WelcomeActivity";

}
