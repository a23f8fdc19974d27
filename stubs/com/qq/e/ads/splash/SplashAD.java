/*
 * Stand-in for SplashAD of the Tencent GDT ad SDK (com.qq.e.ads.splash), which is not served to
 * this build. Written from this app's calls only. There is never an ad: the constructor's
 * request ends in listener.onNoAD, posted to the main thread, and nothing is added to the
 * container.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.NoAd;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        if (listener != null) {
            NoAd.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoAD(NoAd.error());
                }
            });
        }
    }
}
