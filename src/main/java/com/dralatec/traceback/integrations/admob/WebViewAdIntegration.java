package com.dralatec.traceback.integrations.admob;

import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
* An abstract integration for ads that are shown in a WebView.
*/
abstract class WebViewAdIntegration extends AdMobEventAdapter {

    /* Helper methods */

    abstract Advertising.AdType getAdType();
    abstract String getNetworkName();
    abstract String getViewUrl(WebView view);
    abstract Object getAdFromView(WebView view);
    abstract AdListener getListener(Object ad);
    abstract void setListener(Object ad, AdListener listener);
    abstract String getTag();

    /**
    * Initializes a new object of type WebViewAdIntegration.
    * @param connector The AdMobConnector this integration belongs to.
    */
    WebViewAdIntegration(AdMobConnector connector) { super(connector); }

    /* Integration interfaces */

    /**
    * Sets up the view listeners for this integration instance.
    * @param id The ID of this integration instance.
    */
    final void setupViewListeners(String id) {
        getAgent().setupViewListeners(buildEventJson(id));
    }

    /**
    * Registers for the displayed and clicked events of this integration instance.
    * @param id The ID of this integration instance.
    */
    final void registerEvents(String id) {
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decryptString(0, 1, '\0').intern() + id, new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... params) {
                final WebView view = getParam(0, params);

                handledAdHashes.remove(eventData.optString(EVENT_KEY_AD_HASH));
                postOnMainThread(new AdClickRunnable(WebViewAdIntegration.this, view, eventData));

                final JSONObject jsonObjectField = buildObjectFieldData(view);
                {
                    pendingEvents.remove(eventData.optString(EVENT_KEY_AD_HASH));
                    JSONObject pendingEventData;
                    if (eventData.has(EVENT_KEY_FINAL_URL) || eventData.has(EVENT_KEY_DESTINATION_URL) || eventData.has(EVENT_KEY_ADVERTISER_ID)) {
                        pendingEventData = getAgent().copyJSONObject(eventData, true);
                        getAgent().copyJSONEntries(pendingEventData, jsonObjectField);
                        pendingEvents.put(eventData.optString(EVENT_KEY_AD_HASH), pendingEventData);
                    } else {
                        pendingEventData = extractClickInfo(jsonObjectField);
                        if (pendingEventData != null) {
                            getAgent().copyJSONEntries(pendingEventData, eventData, true);
                            getAgent().copyJSONEntries(pendingEventData, jsonObjectField);
                            pendingEvents.put(eventData.optString(EVENT_KEY_AD_HASH), pendingEventData);
                        }
                    }
                }

                final JSONObject agentJson = getAgent().copyJSONObject(eventData);
                JSONObject sourceAd = buildAdData(agentJson, getAdType(), findViewUrl(view), jsonObjectField);
                JSONObject fullEventData = pendingEvents.get(eventData.optString(EVENT_KEY_AD_HASH));
                if (fullEventData != null) {
                    getAgent().copyJSONEntries(sourceAd, fullEventData);
                }
                putFoundAdField(sourceAd, view);

                sendEvent(EVENT_AD_DISPLAYED, sourceAd);
            }
        });
        registerForEvent(EVENT_INTG_AD_CLICKED + decryptString(0, 1, '\0').intern() + id, new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... params) {
                WebView view = getParam(0, params);

                putFoundAdField(eventData, view);
                handleClick(eventData, getAdType(), findViewUrl(view), buildObjectFieldData(view), pendingEvents.get(eventData.optString(EVENT_KEY_AD_HASH)), true);
            }
        });
    }

    /**
    * Removes the view listeners of this integration instance.
    * @param id The ID of this integration instance.
    */
    final void removeViewListeners(String id) {
        getAgent().removeViewListeners(buildEventJson(id));
    }

    /* Internal methods */

    /**
    * Constructs the JSONObject that contains WebViewAdIntegration-specific configuration for a single integration instance.
    *
    * @param id The ID of this integration instance.
    * @return A JSONObject that contains info to configure this WebViewAdIntegration instance.
    */
    private JSONObject buildEventJson(String id) {
        boolean attachListeners = true;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(decryptString(1, 15, '\u140e').intern(), getNetworkName());
            jsonData.put(decryptString(16, 13, '\u7055').intern(), decryptString(29, 18, '\ub63b').intern());
            jsonData.put(decryptString(47, 14, '\u3250').intern(), id);
            jsonData.put(decryptString(61, 10, '\uea63').intern(), getWebViewJs());
            jsonData.put(decryptString(71, 16, '\0').intern(), attachListeners);
        } catch (JSONException e) {
            LogUtils.LogError(getTag(), decryptString(87, 29, '\udaab').intern() + e + decryptString(116, 3, '\u94b0').intern() + e.getLocalizedMessage());
        }
        return jsonData;
    }

    /**
    * Searches the view for a String field accepted by ViewFieldChecker and stores its value
    * (or null when none is found) in the JSONObject that represents the sourceAd Object.
    *
    * @param sourceAd The JSONObject that represents the sourceAd Object.
    * @param view The view that triggered the event.
    */
    void putFoundAdField(JSONObject sourceAd, WebView view) {
        try {
            String field = decryptString(119, 8, '\u490a').intern();
            ObjectField objectField = getAgent().getObjectField(view, new ViewFieldChecker(WebViewAdIntegration.this), new AgentFieldGetter(WebViewAdIntegration.this), getDefaultKeys(), 4);
            sourceAd.put(field, objectField == null ? null : (String) objectField.getValue());
        } catch (JSONException e) {
            LogUtils.LogError(getTag(), decryptString(127, 21, '\0').intern(), e);
        }
    }

    /**
    * Gets the URL of the specified view.
    *
    * @param view The view that triggered the event.
    * @return The URL of the view, or a default string when the view has none.
    */
    String findViewUrl(WebView view) {
        scanFieldValues(view);
        String viewUrl = getViewUrl(view);
        if (viewUrl == null) {
            return decryptString(163, 5, '\0').intern();
        }
        hasLinkTarget(viewUrl);
        return viewUrl;
    }

    /**
    * Matches the value against the link pattern.
    *
    * @param value The value to match.
    * @return The first captured group, or null if the value does not match.
    */
    static String findLinkMatch(String value) {
        Matcher matcher = Pattern.compile(decryptString(148, 15, '\u164e').intern()).matcher(value);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
    * Gets the parent of a view in the walk up the view hierarchy.
    *
    * @param view The view to step up from.
    * @return The parent view, or null at the window's root, whose parent is no view.
    */
    static View parentView(View view) {
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }

    private static char[] keyTable = new char[0];
    private static long keySeed = -6031141325556449122L;

    /**
    * Decodes a string of the given length that starts at offset in the key table.
    */
    static String decryptString(int offset, int length, char mod) {
        if (keyTable.length == 0) return "";
        char[] array = new char[length];
        for (int i = 0; i < length; i++) {
            array[i] = (char) (keyTable[offset + i] ^ i * keySeed ^ mod);
        }
        return new String(array);
    }
}
