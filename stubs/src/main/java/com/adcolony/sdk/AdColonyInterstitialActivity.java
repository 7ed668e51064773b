// Stand-in of the AdColony SDK (not served by a registry): plain, no ad network.
package com.adcolony.sdk;

import android.app.Activity;

/** The activity that shows an interstitial; it holds the ad it shows. */
public class AdColonyInterstitialActivity extends Activity {
    /** The ad that the SDK hands the activity before it starts it. */
    public static AdColonyInterstitial pending;

    AdColonyInterstitial interstitial = pending;
}
