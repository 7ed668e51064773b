// Stand-in of the Google Mobile Ads SDK (not served by a registry): plain, no ad network.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

/** The activity that shows full-screen ads. */
public class AdActivity extends Activity {
    /** Extra of the starting intent that names the format of the ad to show. */
    public static final String EXTRA_AD_FORMAT = "adFormat";

    private String adFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adFormat = getIntent().getStringExtra(EXTRA_AD_FORMAT);
    }
}
