/*
 * Counts launches and decides whether to show an opening ad before WelcomeActivity. The count is
 * incremented and stored on every create, before any branch. Pro builds and builds that pass
 * Constants.isGooglePlayVersion skip the ad; other builds show it on every splashADPerLaunch-th
 * launch when Constants.isShowAd is true, passing WelcomeActivity to the ad provider as the screen
 * to open next.
 */
package com.symezo.app.ledscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.symezo.app.ledscreen.ad.AdProvider;
import com.symezo.app.ledscreen.ad.GDTAdProvider;

import io.github.pritavio.pay.PaySDK;
import io.github.pritavio.updater.Updater;

public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private static final String KEY_LAUNCH_COUNT = "launch_count";

    private ViewGroup container;
    private AdProvider[] mAdProviders;
    private SharedPreferences mSharedPreferences;

    /**
     * Does not finish the splash; each caller calls finish() itself.
     */
    private void next() {
        startActivity(new Intent(this, WelcomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // 初始化更新和支付SDK
        Updater.getInstance(this);
        PaySDK.getInstance(this);

        container = this.findViewById(R.id.adContainer);
        mAdProviders = new AdProvider[]{
                new GDTAdProvider(this), // 广点通
        };

        mSharedPreferences = getSharedPreferences("SplashAD", Context.MODE_PRIVATE);
        // The first launch stores 1, so with splashADPerLaunch of 3 the ad shows on launches 3, 6,
        // 9 and so on.
        int launchCount = mSharedPreferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_LAUNCH_COUNT, launchCount);
        editor.apply();

        if (Constants.isPro(this)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else if (Constants.isGooglePlayVersion()) {
            // Google Play版本不用显示广告
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else {
            // 每隔 splashADPerLaunch 次启动显示开屏广告
            Integer splashADPerLaunch = Constants.getSplashADPerLaunch();
            Log.d(TAG, "perLaunchCount: " + splashADPerLaunch);
            boolean ad = Constants.isShowAd();
            if (launchCount % splashADPerLaunch == 0 && ad) {
                // The provider index is launchCount modulo the array length, which with the single
                // provider here is always 0.
                mAdProviders[launchCount % mAdProviders.length].showOpenScreenAd(this, container, WelcomeActivity.class);
            } else {
                next();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and home key events so this screen is not left by those keys while shown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
