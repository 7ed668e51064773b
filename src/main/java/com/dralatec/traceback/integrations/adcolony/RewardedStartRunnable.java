/*
 * Wraps the app's current AdColony reward listener in a RewardListenerWrapper and installs that as
 * the reward listener.
 */
package com.dralatec.traceback.integrations.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyRewardListener;
import com.dralatec.traceback.SafeRunnable;

final class RewardedStartRunnable extends SafeRunnable {
    private AdColonyAdListener listener;

    RewardedStartRunnable(AdColonyAdListener listener) {
        this.listener = listener;
    }

    public final void safeRun() {
        AdColonyRewardListener rewardListener = AdColony.getRewardListener();
        // The instanceof test stops repeated runs from nesting wrappers; a null listener fails the
        // test, so null gets wrapped as well.
        if (!(rewardListener instanceof AdColonyAdListener.RewardListenerWrapper)) {
            AdColony.setRewardListener(this.listener.new RewardListenerWrapper(rewardListener));
        }

        return;
    }
}
