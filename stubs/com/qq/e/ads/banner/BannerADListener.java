/*
 * Stand-in for BannerADListener of the Tencent GDT ad SDK (com.qq.e.ads.banner), which is not
 * served to this build. Declares the methods this app's listener overrides (names as the app
 * spells them).
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public interface BannerADListener {
    void onNoAD(AdError error);

    void onADReceiv();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
