// Stand-in of the Google Mobile Ads SDK (not served by a registry): plain, no ad network.
package com.google.android.gms.ads.reward;

/** A reward that a rewarded video gives. */
public interface RewardItem {
    String getType();

    int getAmount();
}
