/*
 * Stand-in for AdError of the Tencent GDT ad SDK (com.qq.e.comm.util), which is not served to
 * this build. Written from this app's calls only.
 */
package com.qq.e.comm.util;

public class AdError {
    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        return "AdError(" + mErrorCode + ", " + mErrorMsg + ")";
    }
}
