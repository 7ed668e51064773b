/*
 * Connects AdMob banner ads to the WebView-based ad integration by mapping a WebView found inside
 * a banner to its enclosing AdView. getAdFromView and getViewUrl both climb the view parents until
 * they reach an AdView. The AdView's ad unit id serves as the view URL, and its AdListener is read
 * and replaced through getListener and setListener. The lifecycle hooks pass a decoded tag string
 * to the base class's listener and event registration helpers.
 */
package com.dralatec.traceback.integrations.admob;

import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.dralatec.traceback.Advertising;

final class AdMobBannerAdapter extends WebViewAdIntegration {

    /**
     * Supplies the fixed component that decode XORs into every character, after the value is
     * truncated to its low 16 bits by the char cast.
     */
    private static long decodeKey = 3039184004792381650L;

    AdMobBannerAdapter(AdMobConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        setupViewListeners(decode("").intern());
    }

    @Override
    public final void register() {
        registerEvents(decode("").intern());
    }

    @Override
    public final void destroy() {
        removeViewListeners(decode("").intern());
    }

    @Override
    Advertising.AdType getAdType() {
        return Advertising.AdType.BANNER;
    }

    @Override
    String getNetworkName() {
        return AdView.class.getName();
    }

    @Override
    String getViewUrl(WebView webView) {
        // Walk up the view hierarchy to the enclosing AdView
        Object current = webView;
        // Stops on null when the WebView has no AdView ancestor, so the method then returns null.
        while (current != null && !AdView.class.isInstance(current)) {
            current = parentView((View) current);
        }
        AdView bv = (AdView) current;
        if (bv != null) {
            // Uses the banner's ad unit id as the URL that identifies this view.
            return bv.getAdUnitId();
        }

        return null;
    }

    @Override
    Object getAdFromView(WebView webView) {
        // Walk up the view hierarchy to the enclosing AdView
        Object current = webView;
        while (current != null && !AdView.class.isInstance(current)) {
            current = parentView((View) current);
        }
        // Returns the enclosing AdView, or null if the climb ran out of parents.
        return current;
    }

    @Override
    AdListener getListener(Object adObject) {
        // Ignores any object that is not an AdView so the caller gets null instead of a cast
        // failure.
        if (adObject instanceof AdView) {
            return ((AdView)adObject).getAdListener();
        }

        return null;
    }

    @Override
    void setListener(Object adObject, AdListener listener) {
        if (!(adObject instanceof AdView)) {
            return;
        }

        ((AdView)adObject).setAdListener(listener);
    }

    @Override
    String getTag() {
        return decode("").intern();
    }

    // The first char is the per-string key, the rest is the encoded text
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 0) return "";
        char key = chars[0];
        char[] out = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            out[i - 1] = (char) (chars[i] ^ i * key ^ decodeKey);
        }
        return new String(out);
    }
}
