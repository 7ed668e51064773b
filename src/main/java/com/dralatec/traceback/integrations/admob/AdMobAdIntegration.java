/*
 * Turns AdMob ad lifecycle callbacks into analytics events by finding the ad's URL, type and click
 * parameters through reflection over the ad activity, its intent extras and its WebView.
 * register() installs four handlers, for display, display extra, click and close. Each handler's
 * key is a base event constant followed by the same two decoded suffixes. The display handler
 * fills the shared fields adType, adUrl, extraJson, impressionExtras, eventData and rewarded,
 * which the click, close and reward paths read, and the close handler clears them again. For
 * rewarded video, RewardedVideoForwarder wraps the app's listener so start and reward are reported
 * before each callback is passed on.
 */
package com.dralatec.traceback.integrations.admob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of {@link AdMobEventAdapter}
 * that parses and dispatches ad-related events.
 */
final class AdMobAdIntegration extends AdMobEventAdapter {
    /**
     * Hash of the last WebView whose display was handled. A display event for a WebView with the
     * same hash returns early, so repeated notifications for one ad are not re-sent. It starts at
     * 0 and is set only once a display passes the ad-activity check.
     */
    private int lastViewHash = 0;
    /**
     * Reset to false on each handled display and set true only when click info was extracted from
     * extraJson and sent as an impression extra.
     */
    boolean extraSent;

    /**
     * Click parameters taken from the nested intent extra or from a WebView field during the walk.
     * It is null until one is found and is cleared by the close handler, not by the display
     * handler.
     */
    private JSONObject extraJson;

    /**
     * Copy of the extracted click info, merged into the closed and completed events. It is null
     * when nothing was extracted.
     */
    JSONObject impressionExtras;
    String adUrl;
    Advertising.AdType adType;

    /**
     * False at each display and true once onRewarded runs. If a rewarded video closes while this
     * is still false, a skipped event is sent before the closed event.
     */
    private boolean rewarded;
    /**
     * Copy of the display event taken before the ad URL key is added to it. It is the base for the
     * started, completed, rewarded and skipped events.
     */
    private JSONObject eventData;

    /**
     * Character table and key read by decodeString. An empty table makes every decoded string
     * empty.
     */
    private static char[] encodedChars;
    private static long decodeKey;

    static {
        decodeKey = 7866767947283346637L;
        encodedChars = new char[]{};
    }

    AdMobAdIntegration(AdMobConnector connector) {
        super(connector);
    }

    /**
     * Installs integration listener.
     */
    public void setupListeners() {
        // Registers the listener definition with the agent. destroy() builds a fresh definition
        // with the same entries rather than reusing this object.
        getAgent().setupActivityListener(buildActivityListener());
    }

    /**
     * Sets up and registers all event handlers.
     */
    public void register() {
        // args[0] is expected to be the ad WebView and args[1] its Activity; getParam supplies
        // them, and a null view ends the handler.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(0, '\u1c16', 1).intern() + decodeString(1, '\0', 17).intern(),
                new LocalEvent() {
                    @Override
                    public void onEvent(JSONObject eventJsonObject, Object... args) {
                        WebView view = getParam(0, args);
                        Activity activity = getParam(1, args);

                        if (view == null || view.hashCode() == lastViewHash) {
                            return;
                        }

                        // Searches up to depth 3 from the first nested intent extra for an
                        // Intent-typed field. If one holds an Intent with a non-null action, the
                        // ad is treated as already started and the event is dropped without
                        // updating lastViewHash.
                        ObjectField adActivityField = getAgent().getObjectField(
                                getNestedExtraValue(activity),
                                new IntentFieldChecker(AdMobAdIntegration.this),
                                new AgentFieldGetter(AdMobAdIntegration.this),
                                getDefaultKeys(), 3);
                        boolean adActivityStarted = adActivityField != null
                                && adActivityField.getValue() != null
                                && ((Intent) adActivityField.getValue()).getAction() != null;

                        if (!adActivityStarted) {
                            lastViewHash = view.hashCode();

                            // Searches the activity up to depth 5 for a String field, which
                            // decides the ad type below.
                            ObjectField nestedAdUrlField = getAgent().getObjectField(
                                    activity, new StringFieldChecker(AdMobAdIntegration.this),
                                    new AgentFieldGetterAlt(AdMobAdIntegration.this),
                                    getDefaultKeys(), 5);

                            final String nestedAdUrl = nestedAdUrlField != null
                                    ? (String) nestedAdUrlField.getValue()
                                    : null;

                            // No string found gives interstitial. A case-insensitive match with
                            // the decoded constant gives rewarded video, and any other value also
                            // gives interstitial.
                            adType = nestedAdUrl == null
                                    ? Advertising.AdType.INTERSTITIAL
                                    : nestedAdUrl.equalsIgnoreCase(decodeString(157, '\u66ac', 9).intern()) ? Advertising.AdType.REWARDED_VIDEO : Advertising.AdType.INTERSTITIAL;

                            if (adType == Advertising.AdType.REWARDED_VIDEO) {
                                // The reward listener is installed from the main thread, so it may
                                // be in place only after this handler returns.
                                postOnMainThread(new RewardListenerInstaller(AdMobAdIntegration.this, activity));
                            }

                            // Per-ad state is reset before scanning so a previous ad's URL or
                            // reward flag cannot leak into this one. extraJson keeps whatever
                            // value it had.
                            rewarded = false;
                            extraSent = false;
                            adUrl = null;

                            // eventData is copied before the ad URL key is put into
                            // eventJsonObject, so the video and reward events built from eventData
                            // lack that key.
                            eventData = getAgent().copyJSONObject(eventJsonObject, true);
                            try {
                                eventJsonObject.put(decodeString(145, '\u3e26', 12).intern(), nestedAdUrl);
                            } catch (JSONException e) {
                                // ignored
                            }

                            // A null extras bundle, a missing entry or a non-Bundle value throws
                            // inside the try below. The error is reported and processing continues
                            // with the WebView scan.
                            final Bundle intentExtras =
                                    activity.getIntent().getExtras();
                            try {
                                // The same decoded key is used twice: first to get an inner Bundle
                                // from the extras, then to read a value from that inner Bundle.
                                Object innerExtra =
                                        ((Bundle) intentExtras.get(decodeString(241, '\u67a7', 56).intern())).get(decodeString(241, '\u67a7', 56).intern());
                                scanFieldValues(innerExtra);
                                extraJson = buildClickParams(innerExtra);
                            } catch (Exception e) {
                                getAgent().sendErrorForIntegration(decodeString(81, '\uc633', 32).intern(),
                                        decodeString(297, '\u3024', 39).intern() + e.getLocalizedMessage(),
                                        decodeString(205, '\0', 5).intern(), e);
                            }

                            scanFieldValues(view);
                            // Depth starts at 2 and the walk stops at 7, so this pass covers five
                            // levels. The fallback below starts at 0 for seven levels and uses a
                            // new set, so objects seen in this pass are visited again.
                            collectNestedObjects(view, 2, new HashSet<>());

                            if (adUrl == null || adType == null || extraJson == null) {
                                // rescan with the full depth budget
                                collectNestedObjects(view, 0, new HashSet<>());
                            }

                            // The displayed event is sent even when adUrl or extraJson is still
                            // null.
                            sendEvent(EVENT_AD_DISPLAYED
                                    , buildAdData(getAgent().copyJSONObject(eventJsonObject), adType, adUrl, extraJson));

                            if (extraJson != null) {
                                // When click info can be extracted, it is kept in impressionExtras
                                // for the close and reward events, combined with extraJson, and
                                // sent as a separate impression-extra event.
                                final JSONObject extras = extractClickInfo(extraJson);
                                if (extras != null) {
                                    extraSent = true;
                                    impressionExtras = getAgent().copyJSONObject(extras);
                                    getAgent().copyJSONEntries(extras, extraJson);

                                    sendEvent(EVENT_IMP_EXTRA,
                                            buildAdData(getAgent().copyJSONObject(eventJsonObject), adType, adUrl, extras));
                                }
                            }
                        }
                    }
                });

        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + decodeString(0, '\u1c16', 1).intern() + decodeString(1, '\0', 17).intern(),
                new LocalEvent() {
                    @Override
                    public void onEvent(JSONObject eventJsonObject, Object... args) {
                        // Only events carrying a final URL, destination URL or advertiser id are
                        // forwarded, after a 100 ms delay on the connector handler.
                        if (eventJsonObject.has(EVENT_KEY_FINAL_URL) ||
                                eventJsonObject.has(EVENT_KEY_DESTINATION_URL) ||
                                eventJsonObject.has(EVENT_KEY_ADVERTISER_ID)) {
                            getAgent().getConnectorHandler().postDelayed(new DelayedEventSender(AdMobAdIntegration.this, eventJsonObject),
                                    100L);
                        }
                    }
                });

        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString(0, '\u1c16', 1).intern() + decodeString(1, '\0', 17).intern(),
                new LocalEvent() {
                    @Override
                    public void onEvent(JSONObject eventJsonObject, Object... args) {
                        // Passes the current shared state. Every value may be null if no display
                        // was handled or the ad has already closed.
                        dispatchClick(eventJsonObject, adType, adUrl,
                                extraJson, impressionExtras);
                    }
                });

        registerForEvent(EVENT_INTG_AD_CLOSED + decodeString(0, '\u1c16', 1).intern() + decodeString(1, '\0', 17).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventJsonObject, Object... args) {
                // A null adType means no display has been handled since the last close, so a
                // second close for the same ad is ignored.
                if (adType != null) {
                    if (adType == Advertising.AdType.REWARDED_VIDEO && !rewarded) {
                        sendEvent(EVENT_VIDEO_SKIPPED
                                , buildAdData(getAgent().copyJSONObject(eventData), adType, adUrl, extraJson));
                    }

                    // The timestamp is removed from the incoming event before the impression
                    // extras are merged and the closed event is built.
                    eventJsonObject.remove(EVENT_KEY_TIMESTAMP);
                    if (impressionExtras != null) {
                        getAgent().copyJSONEntries(eventJsonObject, impressionExtras);
                    }

                    sendEvent(EVENT_AD_CLOSED
                            , buildAdData(eventJsonObject, adType, adUrl, extraJson));

                    // Clearing the state makes a later click or close without a new display see
                    // null values.
                    adUrl = null;
                    adType = null;
                    extraJson = null;
                    impressionExtras = null;
                }
            }
        });
    }

    public void destroy() {
        getAgent().removeActivityListener(buildActivityListener());
    }

    /**
     * Builds the activity listener definition from five decoded keys. The values are the
     * AdActivity class name, the same suffix used in the event keys, the WebView script, the
     * number 1000 and true.
     */
    private JSONObject buildActivityListener() {
        JSONObject listenerDef = new JSONObject();

        try {
            listenerDef.put(decodeString(18, '\ue954', 14).intern(), AdActivity.class.getName());
            listenerDef.put(decodeString(32, '\u753a', 14).intern(), decodeString(1, '\0', 17).intern());
            listenerDef.put(decodeString(46, '\0', 10).intern(), getWebViewJs());
            listenerDef.put(decodeString(56, '\uf8e2', 9).intern(), 1000);
            listenerDef.put(decodeString(65, '\u1b00', 16).intern(), true);
        } catch (JSONException e) {
            // On a JSON error the definition is returned with only the entries put before the
            // failure.
            LogUtils.LogError(decodeString(81, '\uc633', 32).intern(), decodeString(113, '\0', 29).intern() + e
                    + decodeString(142, '\ud330', 3).intern() + e.getLocalizedMessage());
        }

        return listenerDef;
    }

    /**
     * Returns the value under the first key of the first Bundle-valued intent extra, in keySet
     * iteration order. It returns null when there are no extras or no Bundle values, and also when
     * the inner Bundle is empty, because the out-of-bounds index is caught and reported.
     */
    private Object getNestedExtraValue(Activity activity) {
        try {
            final Bundle bundle = activity.getIntent().getExtras();
            if (bundle != null) {
                for (final String key : bundle.keySet()) {
                    if (bundle.get(key) instanceof Bundle) {
                        return bundle.getBundle(key).get((String) bundle.getBundle(key)
                                .keySet()
                                .toArray()[0]);
                    }
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(81, '\uc633', 32).intern(),
                    decodeString(166, '\uc9db', 39).intern(), decodeString(205, '\0', 5).intern(), e);
        }

        return null;
    }

    /**
     * Depth-first field walk that fills extraJson and adUrl while they are null. It stops at null,
     * at depth 7, at an object already in processed (equals-based) and at Activities, which are
     * not recorded. WeakReference referents and objects whose class name starts with either
     * decoded prefix are followed. Once both values are found, each level returns as its loop
     * reaches the check after the recursive call, so the whole walk ends early. An
     * IllegalAccessException is reported and the loop moves on, while other exceptions propagate.
     */
    private void collectNestedObjects(Object root, int depth, Set<Object> processed) {
        if (root != null && depth != 7 && !processed.contains(root)) {
            if (root instanceof Activity) {
                return;
            }
            processed.add(root);

            for (Field field : getAgent().getFields(root, true)) {
                try {
                    field.setAccessible(true);
                    Object fieldValue = field.get(root);

                    if (extraJson == null) {
                        extraJson = buildClickParams(fieldValue);
                    }

                    if (!field.getType().equals(String.class)) {
                        if (field.get(root) instanceof WeakReference
                                && ((WeakReference) field.get(root)).get() != null) {
                            collectNestedObjects(((WeakReference)field.get(root)).get(),
                                    depth + 1, processed);
                        } else if (field.get(root) instanceof Object
                                && (field.get(root).getClass().getName().startsWith(decodeString(336, '\0', 11).intern())
                                || field.get(root).getClass().getName().startsWith(decodeString(347, '\u519b', 5).intern()))) {
                            collectNestedObjects(field.get(root), depth + 1, processed);
                        }
                    } else if (adUrl == null) {
                        final String value = ((String) field.get(root));

                        if (value != null && (hasLinkTarget(value))) {
                            adUrl = value;
                        }
                    }

                    if (adUrl != null && extraJson != null) {
                        return;
                    }
                } catch (IllegalAccessException e) {
                    getAgent().sendErrorForIntegration(decodeString(81, '\uc633', 32).intern()
                            , decodeString(352, '\0', 25).intern(), decodeString(205, '\0', 5).intern(), e);
                }
            }
        }
    }

    /**
     * Builds length characters starting at offset in encodedChars. Each character is XORed with i
     * times decodeKey and with mask, then narrowed to a char, and an empty table yields an empty
     * string.
     */
    private static String decodeString(int offset, char mask, int length) {
        if (encodedChars.length == 0) return "";
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }

    /**
     * Wraps the app's rewarded video listener and tolerates a null delegate. Only the started and
     * rewarded callbacks report events, always before the delegate is called, and the rest are
     * passed straight through.
     */
    final class RewardedVideoForwarder implements RewardedVideoAdListener {
        private RewardedVideoAdListener delegate;

        RewardedVideoForwarder(RewardedVideoAdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (delegate != null) {
                delegate.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (delegate != null) {
                delegate.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            // Reports the started event with the current shared ad fields, built from a fresh copy
            // of eventData.
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    sendEvent(EVENT_VIDEO_STARTED
                            , buildAdData(getAgent().copyJSONObject(eventData),
                            adType, adUrl, extraJson));
                }
            });

            if (delegate != null) {
                delegate.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (delegate != null) {
                delegate.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewarded(final RewardItem rewardItem) {
            // Sets rewarded so the close handler sends no skipped event. It sends the completed
            // event, with impression extras, and the rewarded event, with amount and type, each
            // from its own copy of eventData so neither event picks up the other's keys.
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    rewarded = true;

                    JSONObject completedJson = getAgent().copyJSONObject(eventData);
                    if (impressionExtras != null) {
                        getAgent().copyJSONEntries(completedJson, impressionExtras);
                    }
                    sendEvent(EVENT_VIDEO_COMPLETED
                            , buildAdData(completedJson,
                                adType,
                                adUrl,
                                extraJson));

                    JSONObject eventJson = getAgent().copyJSONObject(eventData);
                    try {
                        eventJson.put(EVENT_KEY_REWARD, rewardItem.getAmount());
                        eventJson.put(EVENT_KEY_REWARD_TYPE, rewardItem.getType());
                    } catch (JSONException e) {
                        LogUtils.LogError(decodeString(81, '\uc633', 32).intern(), decodeString(210, '\0', 31).intern(), e);
                    }

                    sendEvent(EVENT_AD_REWARDED
                            , buildAdData(eventJson, adType, adUrl, extraJson));
                }
            });
            if (delegate != null) {
                delegate.onRewarded(rewardItem);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (delegate != null) {
                delegate.onRewardedVideoAdLeftApplication();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            if (delegate != null) {
                delegate.onRewardedVideoAdFailedToLoad(i);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (delegate != null) {
                delegate.onRewardedVideoCompleted();
            }
        }
    }
}
