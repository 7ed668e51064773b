// Stand-in of the Google Mobile Ads SDK (not served by a registry): plain, no ad network.
package com.google.android.gms.ads;

/** The app's callbacks for an ad. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
