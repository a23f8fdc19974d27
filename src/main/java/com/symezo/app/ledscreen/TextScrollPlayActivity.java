/*
 * Shows the saved text-scroll content full screen. onCreate inflates the layout, hands the stored
 * TextScrollData to the TextScrollView, adds border marquee settings only when Constants.isPro
 * reports true, then applies the shared Config brightness rule. onResume and onPause report the
 * screen's session to the Umeng analytics agent.
 */
package com.symezo.app.ledscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.symezo.app.ledscreen.models.BorderMarqueeData;
import com.symezo.app.ledscreen.models.Constant;
import com.symezo.app.ledscreen.models.TextScrollData;
import com.symezo.app.ledscreen.views.TextScrollView;
import com.umeng.analytics.MobclickAgent;

public class TextScrollPlayActivity extends BaseFullScreenActivity {

    private TextScrollView mTextScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_scroll_play);

        mTextScrollView = findViewById(R.id.text_scroll);

        mTextScrollView.setTextScrollData(TextScrollData.getData(this));
        // Free installs get the scrolling text without the border marquee; the marquee data is
        // only read and set for pro.
        if (Constants.isPro(this))
            mTextScrollView.setBorderMarqueeData(BorderMarqueeData.getTextScrollData(this));


        // Setup brightness
        applyConfigBrightness(this);
    }

    /**
     * The "Config" brightness rule of the play screens; LEDScreenActivity and ClockPlayActivity
     * apply it too.
     */
    static void applyConfigBrightness(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Config",Context.MODE_PRIVATE);
        // A missing "brightness" key defaults to BRIGHTNESS_MAX, so a fresh install plays at full
        // brightness. Any other stored value leaves the window's brightness untouched.
        int brightness = sharedPreferences.getInt("brightness", Constant.BRIGHTNESS_MAX);
        if (brightness == Constant.BRIGHTNESS_MAX) {
            // Brightness setting 0: set the screen brightness to max
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            activity.getWindow().setAttributes(params);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below so the analytics session covers exactly the
        // time this screen is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
