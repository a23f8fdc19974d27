/*
 * Stand-in for the interstitial ad listener of the Tencent GDT ad SDK (com.qq.e.ads.interstitial),
 * which is not served to this build. Declares the methods this app's listener overrides.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public interface InterstitialADListener {
    void onADReceive();

    void onNoAD(AdError error);

    void onADClicked();
}
