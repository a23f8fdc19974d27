/*
 * Full-screen player for one art. It reads the art passed by the list screen and plays its full
 * image in the scrolling surface at the given speed and scroll mode, finishing at once if no art
 * was passed. Border settings are read from storage and applied only for pro users.
 */
package com.symezo.app.ledscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.symezo.app.ledscreen.models.ArtData;
import com.symezo.app.ledscreen.models.BorderMarqueeData;
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView;
import com.umeng.analytics.MobclickAgent;

public class ArtPlayActivity extends BaseFullScreenActivity {
    private static final String TAG = ArtPlayActivity.class.getSimpleName();
    private ArtPlaySurfaceView mArtPlaySurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_play);
        mArtPlaySurfaceView = findViewById(R.id.art_preview);
        Intent intent = getIntent();
        ArtData data = (ArtData) intent.getSerializableExtra("artData");
        if(data == null) {
            finish();
            return;
        }
        BorderMarqueeData borderData = BorderMarqueeData.getArtScrollData(this);
        // Missing extras fall back to speed 0 and scrolling on.
        int speed = intent.getIntExtra("speed", 0);
        boolean scroll = intent.getBooleanExtra("scroll", true);

        // Plays the full image file, not the thumbnail the list screen previews.
        Bitmap bitmap = BitmapFactory.decodeFile(data.getData());
        mArtPlaySurfaceView.setBitmap(bitmap);
        mArtPlaySurfaceView.setStepLength(speed);
        mArtPlaySurfaceView.setScroll(scroll);
        if(Constants.isPro(this)) mArtPlaySurfaceView.setBorderMarqueeData(borderData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
