/*
 * Stand-in for AbstractInterstitialADListener of the Tencent GDT ad SDK
 * (com.qq.e.ads.interstitial), which is not served to this build. Written from this app's use:
 * onADReceive and onNoAD are left to the subclass; onADClicked does nothing by default.
 */
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener implements InterstitialADListener {

    @Override
    public void onADClicked() {
    }
}
