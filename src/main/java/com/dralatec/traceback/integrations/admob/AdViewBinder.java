package com.dralatec.traceback.integrations.admob;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

/**
 * The Ad View Binder, which binds events from
 * the views of the AdMob Native SDK
 */
@SuppressWarnings("all")
final class AdViewBinder extends SafeRunnable {
    private View view;
    private JSONObject json;
    private NativeAdIntegration owner;

    /**
     * Constructor
     *
     * @param owner the NativeAdIntegration object which we will report events to
     * @param view  the view being observed
     * @param json  the ad data
     */
    AdViewBinder(NativeAdIntegration owner, View view, final JSONObject json) {
        this.owner = owner;
        this.view = view;
        this.json = json;
    }

    @Override
    public final void safeRun() {
        try {
            if (view instanceof NativeAppInstallAdView) {
                owner.bindAppInstallAdView((NativeAppInstallAdView) view, owner.createClickCallback(json,
                        view));
            } else if (view instanceof NativeContentAdView) {
                owner.bindContentAdView((NativeContentAdView) view, owner.createClickCallback(json, view));
            } else if (view instanceof UnifiedNativeAdView) {
                owner.bindUnifiedAdView((UnifiedNativeAdView) view, owner.createClickCallback(json, view));
            }
        } catch (Throwable e) {
            // binding failures are ignored
        }
    }
}
