/*
 * Holds one shared ad provider for the app: getInstance lazily creates a single AdManager, and
 * getAdProvider returns null until setAdProvider has been called.
 */
package com.symezo.app.ledscreen.ad;

public class AdManager {
    private AdProvider mAdProvider;

    private static AdManager sAdManager;

    public static AdManager getInstance() {
        if (sAdManager == null) {
            sAdManager = new AdManager();
        }
        return sAdManager;
    }

    public AdProvider getAdProvider() {
        return mAdProvider;
    }

    public void setAdProvider(AdProvider adProvider) {
        mAdProvider = adProvider;
    }
}
