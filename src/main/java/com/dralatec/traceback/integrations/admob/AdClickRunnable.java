package com.dralatec.traceback.integrations.admob;

import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

/**
* A Runnable that prepares the click event data of an ad and wraps the ad's listener
* in an AdListenerForwarder. It is posted to the main thread.
*/
final class AdClickRunnable extends SafeRunnable {

    /** Reference to owner */
    private WebViewAdIntegration owner;

    /** The View of the ad. */
    private WebView view;

    /** Event data. */
    private JSONObject eventData;

    /**
    * Constructs a new AdClickRunnable object with the specified owner/WebView/event data.
    * @param owner The Webview integration defined for this ad.
    * @param view The View of the ad.
    * @param eventData The event data.
    */
    AdClickRunnable(WebViewAdIntegration owner, WebView view, JSONObject eventData) {
        this.owner = owner;
        this.view = view;
        this.eventData = eventData;
    }

    /**
    * Run code in a safe manner. Do not propagate exceptions to caller.
    */
    @Override
    public void safeRun() {
        Object ad = owner.getAdFromView(view);
        if (ad == null) {
            return;
        }

        JSONObject clickEventData = owner.getAgent().copyJSONObject(eventData);
        clickEventData.remove(owner.EVENT_KEY_TIMESTAMP);
        try {
            clickEventData.put(owner.EVENT_KEY_CLICK_SOURCE, decodeString(null, 127, null, "").intern());
        } catch (JSONException e) { }
        owner.putFoundAdField(clickEventData, view);
        
        AdListener realListener = owner.getListener(ad);
        if (realListener instanceof AdMobEventAdapter.AdListenerForwarder) {
            realListener = ((AdMobEventAdapter.AdListenerForwarder) realListener).getDelegate();
        }
        owner.setListener(ad, owner.new AdListenerForwarder(view, clickEventData, realListener, owner.findViewUrl(view), owner.getAdType()));
    }

    private static char[] keyTable = new char[0];
    private static boolean decodeFromChars = true;
    private static boolean decodeFromBytes = true;

    /**
    * Decodes a string through the key table, reading the indices backwards from the bytes,
    * the chars or the codes, depending on the decoding flags.
    */
    private static String decodeString(int[] codes, int offset, String chars, String bytes) {
        try {
            byte[] byteData = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charData = chars != null ? chars.toCharArray() : null;
            char[] key = keyTable;

            if (decodeFromBytes) {
                int length = byteData.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = key[byteData[length - 1 - i] + offset];
                }
                return new String(result);
            }

            if (decodeFromChars) {
                int length = charData.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = key[charData[length - 1 - i] - offset];
                }
                return new String(result);
            }

            int length = codes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = key[codes[length - 1 - i] - offset];
            }
            return new String(result);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
