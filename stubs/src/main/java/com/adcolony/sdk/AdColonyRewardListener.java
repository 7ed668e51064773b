// Stand-in of the AdColony SDK (not served by a registry): plain, no ad network.
package com.adcolony.sdk;

/** The app's callback for a reward. */
public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
