package com.dralatec.traceback.integrations.admob;

import android.view.View;

import com.dralatec.traceback.CallbackSafeRunnable;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The Ad Click Callback, which reports an ad click for a still referenced view
 */
@SuppressWarnings("all")
final class AdClickCallback extends CallbackSafeRunnable {
    private JSONObject json;
    private WeakReference<View> viewRef;
    private NativeAdIntegration owner;

    /**
     * AdClickCallback constructor sets local variables
     * @param owner the NativeAdIntegration object which we will send session data to
     * @param view the view which is binding an ad
     * @param json the ad data
     */
    AdClickCallback(NativeAdIntegration owner, View view, JSONObject json) {
        this.owner = owner;
        this.json = json;
        viewRef = new WeakReference<>(view);
    }

    @Override
    public final void safeRun() {
        View v = viewRef.get();

        switch (v == null ? 1 : 0) {
            case 0:
                owner.sendDisplayEvent(owner.EVENT_AD_CLICKED, json, owner.findStringValue(v),
                        owner.findAdObject(v), owner.buildObjectFieldData(v));
                break;
        }
    }
}
