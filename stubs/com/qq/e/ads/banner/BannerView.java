/*
 * Stand-in for BannerView of the Tencent GDT ad SDK (com.qq.e.ads.banner), which is not served
 * to this build. Written from this app's calls only: an empty FrameLayout; loadAD ends in the
 * listener's onNoAD, posted to the main thread.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.NoAd;

public class BannerView extends FrameLayout {
    private BannerADListener mListener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** No ad is shown, so there is nothing to refresh or close. */
    public void setRefresh(int seconds) {
    }

    public void setShowClose(boolean showClose) {
    }

    public void setADListener(BannerADListener listener) {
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
}
