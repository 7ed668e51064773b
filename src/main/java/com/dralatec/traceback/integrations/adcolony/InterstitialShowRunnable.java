/*
 * Replaces an interstitial's listener with an InterstitialListenerWrapper around its current
 * listener, so the ad's later callbacks reach the wrapper first.
 */
package com.dralatec.traceback.integrations.adcolony;

import com.adcolony.sdk.AdColonyInterstitial;
import com.dralatec.traceback.SafeRunnable;

final class InterstitialShowRunnable extends SafeRunnable {
    private AdColonyInterstitial interstitial;
    private AdColonyAdListener listener;

    InterstitialShowRunnable(AdColonyAdListener listener, AdColonyInterstitial interstitial) {
        this.listener = listener;
        this.interstitial = interstitial;
    }

    public final void safeRun() {
        // There is no check for an existing wrapper, so each run adds one more layer.
        this.interstitial.setListener(this.listener.new InterstitialListenerWrapper(this.interstitial.getListener()));
        return;
    }
}
