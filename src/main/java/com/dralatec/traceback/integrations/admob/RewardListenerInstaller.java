/*
 * Wraps the rewarded video listener of AdMob's shared rewarded-ad instance for an activity in the
 * integration's RewardedVideoForwarder, keeping the previous listener inside the wrapper.
 */
package com.dralatec.traceback.integrations.admob;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dralatec.traceback.SafeRunnable;

final class RewardListenerInstaller extends SafeRunnable {

    private AdMobAdIntegration owner;
    private Activity activity;

    RewardListenerInstaller(AdMobAdIntegration owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void safeRun() {
        RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        RewardedVideoAdListener rewardedVideoAdListener = rewardedVideoAd.getRewardedVideoAdListener();
        // Skips wrapping when a forwarder is already installed, so running this more than once
        // does not nest forwarders.
        if (!(rewardedVideoAdListener instanceof AdMobAdIntegration.RewardedVideoForwarder)) {
            rewardedVideoAd.setRewardedVideoAdListener(owner.new RewardedVideoForwarder(rewardedVideoAdListener));
        }
    }

}
