package com.dralatec.traceback.integrations.admob;

import android.view.View;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

@SuppressWarnings("all")
final class VisibleViewRunnable extends SafeRunnable {
    final NativeAdIntegration val$owner;
    final View val$view;
    final int val$index;
    final JSONObject val$json;
    final String val$name;
    final JSONObject val$destination;
    final JSONObject val$extras;

    /**
     * VisibleViewRunnable constructor sets local variables
     *
     * @param owner       the NativeAdIntegration object which we will send session data to
     * @param view        the view of the click
     * @param index       the value removed from the owner when the view is detached
     * @param json        the ad data
     * @param clickSource the click source name
     * @param destination the click destination data
     * @param extras      extra data for the click event
     */
    VisibleViewRunnable(NativeAdIntegration owner, View view, int index, JSONObject json, String
            clickSource, JSONObject destination, JSONObject extras) {
        this.val$owner = owner;
        this.val$view = view;
        this.val$index = index;
        this.val$json = json;
        this.val$name = clickSource;
        this.val$destination = destination;
        this.val$extras = extras;
    }

    /**
     * Sends the click event once the view is visible
     */
    @Override
    public final void safeRun() {
        switch (val$owner.getAgent().isViewVisible(val$view) ? 0 : 1) {
            case 0:
                val$owner.sendAdDisplayed(val$json, val$name, val$destination, val$extras);
                break;
            case 1:
                val$owner.getAgent().setupFrameListener(new FrameListener() {
                    @Override
                    public final void onFrameChanged() {
                        switch (val$view.getParent() == null ? 0 : 1) {
                            case 0:
                                val$owner.removeHash(val$index);
                                val$owner.getAgent().removeFrameListener(this);
                                return;
                        }
                        switch (val$owner.getAgent().isViewVisible(val$view) ? 0 : 1) {
                            case 0:
                                val$owner.sendAdDisplayed(val$json, val$name, val$destination,
                                        val$extras);
                                val$owner.getAgent().removeFrameListener(this);
                                break;
                        }
                    }
                });
                break;
        }
    }
}
