/*
 * Stand-in for SplashADListener of the Tencent GDT ad SDK (com.qq.e.ads.splash), which is not
 * served to this build. Declares the methods this app's listener overrides.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();
}
