/*
 * Stand-in for ADSize of the Tencent GDT ad SDK (com.qq.e.ads.banner), which is not served to
 * this build. Only the size this app uses.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
