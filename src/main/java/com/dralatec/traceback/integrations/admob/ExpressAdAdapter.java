package com.dralatec.traceback.integrations.admob;

import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dralatec.traceback.Advertising;

/**
 * An Ad Adapter for Admob Native Express Ad ad formats
 */
@SuppressWarnings("all")
final class ExpressAdAdapter extends WebViewAdIntegration {

    /**
     * Constructor
     * @param connector the AdMob connector
     */
    ExpressAdAdapter(AdMobConnector connector) {
        super(connector);
    }

    /**
     * Method which registers the integration
     */
    @Override
    public final void register() {
        registerEvents(decode("").intern());
    }

    /**
     * Method which tears down the integration
     */
    @Override
    public final void destroy() {
        removeViewListeners(decode("").intern());
    }

    @Override
    final Advertising.AdType getAdType() {
        return Advertising.AdType.NATIVE_HTML;
    }

    @Override
    final String getNetworkName() {
        return NativeExpressAdView.class.getName();
    }

    /**
     * Method which sets up the ad view listeners
     */
    @Override
    public final void setupListeners() {
        setupViewListeners(decode("").intern());
    }

    /**
     * Method which reports the integration's tag
     * @return the tag
     */
    @Override
    final String getTag() {
        return decode("").intern();
    }

    /**
     * Method which will walk up the parents until the result is null
     * If the method finds a NativeExpressAdView object, it will extract the
     * ad unit ID from that object and returns it
     *
     * @param view the view to retrieve the ad unit from
     * @return the ad unit id of an ad
     */
    @Override
    final String getViewUrl(WebView view) {
        Class expressAdClass = NativeExpressAdView.class;
        NativeExpressAdView adView = null;

        for (View v = view; v != null; v = parentView(v)) {
            if (expressAdClass.isInstance(v)) {
                adView = (NativeExpressAdView) v;
                break;
            }
        }

        return adView != null ? adView.getAdUnitId() : null;
    }

    /**
     * Method which will walk up the parents until the result is null
     * and returns the first NativeExpressAdView found
     *
     * @param view the view to start from
     * @return the NativeExpressAdView object, or null if none is found
     */
    @Override
    final Object getAdFromView(WebView view) {
        Class expressAdClass = NativeExpressAdView.class;
        View v = view;

        while (true) {
            switch (v != null ? 1 : 0) {
                case 0:
                    break;
                case 1:
                    switch (!expressAdClass.isInstance(v) ? 1 : 0) {
                        case 0:
                            return v;
                        case 1:
                            v = parentView(v);
                    }
                    continue;
            }
            break;
        }

        return v;
    }

    /**
     * Method which returns the AdMob ad click listener, used to send clicking events
     *
     * @param ad the AdMob ad object
     * @return the AdListener object
     */
    @Override
    final AdListener getListener(Object ad) {
        switch (ad instanceof NativeExpressAdView ? 1 : 0) {
            case 1:
                return ((NativeExpressAdView) ad).getAdListener();
        }
        return null;
    }

    /**
     * Method which sets the AdMob ad click listener, used to send clicking events
     *
     * @param ad       the AdMob ad object
     * @param listener the AdListener object to set to the AdMob ad object
     */
    @Override
    final void setListener(Object ad, AdListener listener) {
        switch (ad instanceof NativeExpressAdView ? 0 : 1) {
            case 0:
                ((NativeExpressAdView) ad).setAdListener(listener);
                break;
        }
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String var) {
        char[] chars = var != null ? var.toCharArray() : null;
        if (chars.length == 0) return "";
        char[] arr = CharPermuter.permuteChars
                (-3199244948669664750L, chars);

        // decode length is 'permuteChars' output's length - 4
        for (int i = 4; i < arr.length; i++) {
            // decode character
            arr[i] = (char) (arr[i] ^ arr[i % 4] ^ ((-3199244948669664750L) * (i - 4)));
        }

        return new String(arr, 4, arr.length - 4);
    }
}
