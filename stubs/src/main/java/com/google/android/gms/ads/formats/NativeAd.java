// Stand-in of the Google Mobile Ads SDK (not served by a registry): plain, no ad network.
package com.google.android.gms.ads.formats;

import org.json.JSONObject;

/** A loaded native ad: its assets as the ad response gave them. */
public class NativeAd {
    private final JSONObject assets;

    public NativeAd(JSONObject assets) {
        this.assets = assets;
    }
}
