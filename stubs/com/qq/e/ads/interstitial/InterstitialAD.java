/*
 * Stand-in for InterstitialAD of the Tencent GDT ad SDK (com.qq.e.ads.interstitial), which is not
 * served to this build. Written from this app's calls only: loadAD ends in the listener's
 * onNoAD, posted to the main thread; show has nothing to show.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.NoAd;

public class InterstitialAD {
    private AbstractInterstitialADListener mListener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAD(NoAd.error());
                }
            }
        });
    }

    public void show() {
    }
}
