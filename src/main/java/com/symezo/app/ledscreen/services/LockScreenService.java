package com.symezo.app.ledscreen.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.symezo.app.ledscreen.ArtListActivity;
import com.symezo.app.ledscreen.ArtPlayActivity;
import com.symezo.app.ledscreen.Constants;
import com.symezo.app.ledscreen.LEDScreenActivity;
import com.symezo.app.ledscreen.db.DBHelper;
import com.symezo.app.ledscreen.models.ArtData;
import com.symezo.app.ledscreen.models.LEDText;

import java.util.List;

/**
 * Shows the chosen LED text or art over the lock screen when the screen turns off.
 */
public class LockScreenService extends Service {

    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLockScreen();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * The type is read at each screen-off, so the switches take effect without a restart. None,
     * no stored text or no art shows nothing.
     */
    private void showLockScreen() {
        Intent intent = null;
        Constants.LockScreenType type = Constants.getLockScreenType(this);
        if (type == Constants.LockScreenType.LEDText) {
            List<LEDText> ledTexts = DBHelper.getInstance(this).getAllLEDText();
            if (ledTexts != null && ledTexts.size() > 0) {
                intent = new Intent(this, LEDScreenActivity.class);
                intent.putExtra("com.symezo.app.ledscreen.LEDTEXT_ID", ledTexts.get(0).getId());
            }
        } else if (type == Constants.LockScreenType.ArtText) {
            ArtData artData = ArtData.getCurrentArtData();
            if (artData == null) {
                // After a restart no art is current yet: the first stored one, as the art list shows.
                List<ArtData> arts = DBHelper.getInstance(this).queryArt();
                artData = arts.size() > 0 ? arts.get(0) : null;
            }
            if (artData != null) {
                SharedPreferences preferences = getSharedPreferences(ArtListActivity.PREF_NAME, MODE_PRIVATE);
                intent = new Intent(this, ArtPlayActivity.class);
                intent.putExtra("artData", artData);
                intent.putExtra("speed", preferences.getInt(ArtListActivity.PREF_SPEED, 10));
                intent.putExtra("scroll", preferences.getBoolean(ArtListActivity.PREF_SCROLL, true));
            }
        }
        if (intent != null) {
            // CLEAR_TOP replaces a display still open from the last screen-off instead of
            // stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
