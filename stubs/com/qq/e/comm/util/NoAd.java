/*
 * Part of the stand-in for the Tencent GDT ad SDK (com.qq.e.*), which is not served to this
 * build; not a class of that SDK. The stand-in has no ad to give: every request ends in onNoAD,
 * delivered later on the main thread as a network SDK would.
 */
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public final class NoAd {
    public static final int ERROR_CODE = 5004;
    public static final String ERROR_MSG = "no ad (stand-in ad SDK)";

    private NoAd() {
    }

    public static AdError error() {
        return new AdError(ERROR_CODE, ERROR_MSG);
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
