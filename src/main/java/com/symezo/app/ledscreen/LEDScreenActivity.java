package com.symezo.app.ledscreen;

import android.os.Bundle;

import com.symezo.app.ledscreen.db.DBHelper;
import com.symezo.app.ledscreen.models.LEDText;
import com.symezo.app.ledscreen.utils.ColorUtils;
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows one stored LED text full screen. MainActivity saves before it starts this screen and
 * hands over only the row id, so every setting is read back from the database.
 */
public class LEDScreenActivity extends BaseFullScreenActivity {
    private LEDScreenSurfaceView mLEDScreenSurfaceView;
    private LEDText mLEDText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_screen);
        mLEDScreenSurfaceView = findViewById(R.id.ledScreenView);

        int id = getIntent().getIntExtra("com.symezo.app.ledscreen.LEDTEXT_ID", -1);
        mLEDText = DBHelper.getInstance(this).queryLEDTextById(id);
        // Without a stored row there is nothing to show.
        if (mLEDText == null) {
            finish();
            return;
        }
        setupLEDScreen();

        TextScrollPlayActivity.applyConfigBrightness(this);
    }

    private void setupLEDScreen() {
        MainActivity.setupLEDScreen(mLEDScreenSurfaceView, mLEDText);
        // The editor starts the same cycle over the preset pairs when its settings tab opens.
        if (mLEDText.isChangeColorEnable()) {
            mLEDScreenSurfaceView.enableColorChange(mLEDText.getChangeColorInterval(),
                    ColorUtils.getPresetFontColors(this), ColorUtils.getPresetBgColors(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
