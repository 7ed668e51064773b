// Stand-in of the AdColony SDK (not served by a registry): plain, no ad network.
package com.adcolony.sdk;

/** A full-screen ad of a zone, shown by AdColonyInterstitialActivity. */
public final class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;

    public AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public AdColonyInterstitialListener getListener() {
        return listener;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }
}
