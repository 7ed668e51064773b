package com.dralatec.traceback.integrations.admob;

import android.view.View;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

@SuppressWarnings("all")
final class VisibleViewRunnable extends SafeRunnable {
    final NativeAdIntegration owner;
    final View view;
    final int adHash;
    final JSONObject json;
    final String adId;
    final JSONObject destination;
    final JSONObject extras;

    /**
     * VisibleViewRunnable constructor sets local variables
     *
     * @param owner       the NativeAdIntegration object which we will send session data to
     * @param view        the view of the click
     * @param adHash      the ad's hash, removed from the owner when the view is detached
     * @param json        the ad data
     * @param adId        the ad's id
     * @param destination the click destination data
     * @param extras      extra data for the click event
     */
    VisibleViewRunnable(NativeAdIntegration owner, View view, int adHash, JSONObject json, String
            adId, JSONObject destination, JSONObject extras) {
        this.owner = owner;
        this.view = view;
        this.adHash = adHash;
        this.json = json;
        this.adId = adId;
        this.destination = destination;
        this.extras = extras;
    }

    /**
     * Sends the displayed event once the view is visible
     */
    @Override
    public final void safeRun() {
        switch (owner.getAgent().isViewVisible(view) ? 0 : 1) {
            case 0:
                owner.sendAdDisplayed(json, adId, destination, extras);
                break;
            case 1:
                owner.getAgent().setupFrameListener(new FrameListener() {
                    @Override
                    public final void onFrameChanged() {
                        switch (view.getParent() == null ? 0 : 1) {
                            case 0:
                                owner.removeHash(adHash);
                                owner.getAgent().removeFrameListener(this);
                                return;
                        }
                        switch (owner.getAgent().isViewVisible(view) ? 0 : 1) {
                            case 0:
                                owner.sendAdDisplayed(json, adId, destination,
                                        extras);
                                owner.getAgent().removeFrameListener(this);
                                break;
                        }
                    }
                });
                break;
        }
    }
}
