// Stand-in of the Google Mobile Ads SDK (not served by a registry): plain, no ad network.
package com.google.android.gms.ads;

import android.app.Activity;

/** The activity that shows full-screen ads. */
public class AdActivity extends Activity {
}
