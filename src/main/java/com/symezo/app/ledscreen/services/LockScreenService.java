package com.symezo.app.ledscreen.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows the chosen LED text or art over the lock screen when the screen turns off.
 */
public class LockScreenService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
