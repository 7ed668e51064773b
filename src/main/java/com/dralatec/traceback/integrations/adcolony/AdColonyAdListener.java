/*
 * Turns AdColony interstitial and rewarded-ad activity into normalized ad events (displayed,
 * impression extra, click extra, closed, rewarded, video started, skipped and completed). The
 * register handlers share instance state: the displayed handler records eventData, zoneId and
 * adType, and the later click, close, reward and video callbacks reuse them. Extra data is pulled
 * by reflection from SDK objects: fields of the interstitial activity, a JSON attributes object
 * inside the ad WebView, and MediaPlayer listener fields, whose listeners are wrapped so seeks and
 * completion are observed before being forwarded. setupListeners and destroy add and remove an
 * activity listener built the same way, and every outgoing payload passes through addCommonFields.
 */
package com.dralatec.traceback.integrations.adcolony;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdColonyAdListener extends ConnectorAdListener {
    /**
     * Set from the interstitial's zone in the displayed handler; stays null until a display
     * succeeds, and addCommonFields writes it as it is.
     */
    private String zoneId;
    /**
     * Non-null once an impression extra has been sent for the current display, which stops further
     * WebView scraping until the next display clears it.
     */
    JSONObject extraData;
    /**
     * Cleared on each display and replaced by a copy of every click payload.
     */
    JSONObject clickData;
    /**
     * Copy of the last displayed event without its timestamp; reward and video events copy it
     * before adding fields, so it is never mutated.
     */
    JSONObject eventData;
    /**
     * Keeps its previous value when the zone lookup fails, so a failed display reuses the last ad
     * type.
     */
    private Advertising.AdType adType;
    /**
     * Cleared on each display; the click handler sends a click extra only while this is true.
     */
    boolean clicked;
    /**
     * Written by the seek wrapper and read by the completion wrapper to suppress the completed
     * event after a skip.
     */
    private boolean videoSkipped;

    // table of encoded string characters, decoded by decode()
    private static char[] encodedChars;
    /**
     * Multiplied by the character index inside decode.
     */
    private static long decodeKey;

    static {
        try {
            decodeKey = 1221608795060195178L;
            // ISO-8859-1 maps each char to one byte, and asCharBuffer then reads byte pairs as
            // big-endian chars, so the table holds half as many chars as there are bytes.
            CharBuffer data = ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer();
            // Capped at 623 chars, which is exactly the highest range read below (offset 568 plus
            // length 55).
            char[] chars = new char[Math.min(623, data.remaining())];
            data.get(chars, 0, chars.length);
            encodedChars = chars;
        } catch (Throwable t) {
            // rethrow lets a checked exception escape the initializer unwrapped; the throw keyword
            // only satisfies the compiler, since rethrow never returns.
            throw rethrow(t);
        }
    }

    AdColonyAdListener(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        getAgent().setupActivityListener(buildActivityListenerInfo());
    }

    @Override
    public final void register() {
        // The separator and listener id are appended to every event name below; the listener id
        // uses the same decode range as the one stored in buildActivityListenerInfo, keeping the
        // two matched.
        String separator = decode(0, 1, '\0').intern();
        String listenerId = decode(1, 20, '\ubd3f').intern();

        this.registerForEvent(EVENT_INTG_AD_DISPLAYED + separator + listenerId, new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventJson, Object... args) {
                // The activity arrives as the second argument of the event.
                final Activity activity = getParam(1, args);
                // The interstitial is shown again on the main thread only when the field lookup
                // finds one.
                final AdColonyInterstitial interstitial = getInterstitialFromActivity(activity);
                if (interstitial != null) {
                    postOnMainThread(new InterstitialShowRunnable(AdColonyAdListener.this, interstitial));
                }

                clicked = false;
                clickData = null;

                // save displayed event but without ad extras
                eventData = getAgent().copyJSONObject(eventJson);
                eventData.remove(EVENT_KEY_TIMESTAMP);

                try {
                    // A second field read on the activity instance, with access forced; on failure
                    // an error is reported and zoneId and adType keep their earlier values.
                    final Field interstitialField = getAgent().getFirstFieldOfType(activity, AdColonyInterstitial.class);
                    interstitialField.setAccessible(true);
                    final AdColonyInterstitial interstitial1 = (AdColonyInterstitial) interstitialField.get(activity);
                	zoneId = interstitial1.getZoneID();
                	
                	// A rewarded zone makes the ad REWARDED_VIDEO; any other zone makes it
                	// INTERSTITIAL.
                	if (AdColony.getZone(zoneId).isRewarded()) {
                		adType = Advertising.AdType.REWARDED_VIDEO;
                	}
                	else {
                		adType = Advertising.AdType.INTERSTITIAL;
                	}
                } catch (Exception e) {
                    getAgent().sendErrorForIntegration(decode(59, 25, '\0').intern(), decode(568, 55, '\ud2b3').intern(),
                            decode(166, 8, '\0').intern(), e);
                }

                // Clearing extraData before sending reopens handleWebViewAttached for this
                // display.
                extraData = null;
                sendEvent(EVENT_AD_DISPLAYED, addCommonFields(eventJson));

                if (adType == Advertising.AdType.REWARDED_VIDEO) {
                    postOnMainThread(new RewardedStartRunnable(AdColonyAdListener.this));
                }

                // post a task for each matching child of the content view
                ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
                if (parent != null) {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        final View childView = parent.getChildAt(i);
                        String childViewPackageName = childView.getClass().getName();
                        if (childViewPackageName.startsWith(decode(116, 16, '\0').intern())) {
                            postOnMainThread(new ChildViewRunnable(AdColonyAdListener.this, childView));
                        }
                    }
                }
            }
        });

        // This event and the WebView-attached one share one handler; the WebView is the first
        // argument in both.
        this.registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + separator + listenerId, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extraJson, Object... args) {
                WebView webView = getParam(0, args);
                handleWebViewAttached(extraJson, webView);
            }
        });

        this.registerForEvent(EVENT_INTG_WEBVIEW_ATTACHED + separator + listenerId, new LocalEvent() {
            @Override
            public void onEvent(JSONObject extraJson, Object... args) {
                WebView webView = getParam(0, args);
                handleWebViewAttached(extraJson, webView);
            }
        });

        this.registerForEvent(EVENT_INTG_AD_CLICKED + separator + listenerId, new LocalEvent() {
            @Override
            public void onEvent(JSONObject clickJson, Object... args) {
                String placementId = null;
                String clickUrl = null;

                try {
                    // The nested info object is removed so it is not sent inside the click
                    // payload; if it is missing, the null dereference is caught and placementId
                    // and clickUrl stay null.
                    JSONObject adInfo = (JSONObject) clickJson.remove(decode(388, 5, '\0').intern());
                    placementId = adInfo.optString(decode(393, 6, '\0').intern());
                    // The placement value chooses which key holds the URL; four values are
                    // recognized and any other leaves url null.
                    String click_source = placementId;
                    String url = null;
                    if (click_source.equals(decode(408, 17, '\uaae5').intern())
                            || click_source.equals(decode(425, 17, '\ue66a').intern())) {
                        // The first branch prefers one key and falls back to a second when that
                        // key is absent.
                        if (adInfo.has(decode(213, 10, '\0').intern())) {
                            url = adInfo.getString(decode(213, 10, '\0').intern());
                        } else {
                            url = adInfo.optString(decode(442, 6, '\uc60f').intern());
                        }
                    } else if (click_source.equals(decode(448, 16, '\0').intern())) {
                        url = adInfo.optString(decode(464, 12, '\0').intern());
                    } else if (click_source.equals(decode(476, 19, '\u84f0').intern())) {
                    	url = adInfo.optString(decode(495, 3, '\ue0c1').intern());
                    	// Two prefixes are each swapped for the same replacement; replaceFirst
                    	// treats its first argument as a regular expression and changes only the
                    	// first match.
                    	if (url.startsWith(decode(498, 7, '\0').intern())) {
                    		url = url.replaceFirst(decode(498, 7, '\0').intern(), decode(505, 4, '\0').intern());
                    	}
                    	if (url.startsWith(decode(509, 6, '\0').intern())) {
                    		url = url.replaceFirst(decode(509, 6, '\0').intern(), decode(505, 4, '\0').intern());
                    	}
                    }
                    clickUrl = url;
                } catch (Exception e) {
                    // We couldn't get data from AdColony
                }

                try {
                    // Both values are written even when null, after the extraction attempt above.
                    clickJson.put(decode(399, 9, '\0').intern(), placementId);
                    clickJson.put(EVENT_KEY_CLICK_URL, clickUrl);
                } catch (Exception ignored) {
                }

                // The click payload is kept in clickData whether or not a click extra is sent.
                clickData = getAgent().copyJSONObject(clickJson, true);

                // A click extra goes out only while clicked is true; otherwise the payload is
                // stored but not sent.
                if (clicked) {
                    sendEvent(EVENT_CLICK_EXTRA, addCommonFields(clickJson));
                }
            }
        });

        this.registerForEvent(EVENT_INTG_AD_CLOSED + separator + listenerId, new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventJson, Object... args) {
                // The closed event is enriched with the impression extras saved for this display,
                // when any were found.
                if (extraData != null) {
                    getAgent().copyJSONEntries(eventJson, extraData);
                }

                sendEvent(EVENT_AD_CLOSED, addCommonFields(eventJson));
            }
        });
    }

    @Override
    public final void destroy() {
        // A freshly built info object with the same entries is passed for removal.
        getAgent().removeActivityListener(buildActivityListenerInfo());
    }

    private JSONObject buildActivityListenerInfo() {
        // Holds the interstitial activity class name, the listener id and the script from
        // getWebViewJs; a JSONException is only logged, so a partly filled object can be returned.
        JSONObject activityListenerInfo = new JSONObject();
        try {
            activityListenerInfo.put(decode(21, 14, '\u1d43').intern(), AdColonyInterstitialActivity.class.getName());
            activityListenerInfo.put(decode(35, 14, '\0').intern(), decode(1, 20, '\ubd3f').intern());
            activityListenerInfo.put(decode(49, 10, '\u01d1').intern(), getWebViewJs());
        } catch (JSONException e) {
            LogUtils.LogError(decode(59, 25, '\0').intern(), decode(84, 29, '\0').intern() + e +
                    decode(113, 3, '\0').intern() + e.getLocalizedMessage());
        }

        return activityListenerInfo;
    }

    private AdColonyInterstitial getInterstitialFromActivity(Activity activity) {
        try {
            // The field is resolved on the activity class and then read from the given instance;
            // any failure is reported and null is returned.
            Field field = getAgent().getFirstFieldOfType(AdColonyInterstitialActivity.class, AdColonyInterstitial.class);
            return (AdColonyInterstitial) field.get(activity);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode(59, 25, '\0').intern(), decode(132, 34, '\u4a1e').intern(),
                    decode(166, 8, '\0').intern(), e);
        }

        return null;
    }

    private void handleWebViewAttached(JSONObject extraJson, WebView webView) {
        // save extra event if WebView has data
        if (extraData == null) {
            // Merges scraped WebView data into the extra event; only the first WebView whose data
            // qualifies is used per display.
            getAgent().copyJSONEntries(extraJson, findAdData(webView));
            // The extra event counts only if one of four keys is present after the merge.
            if (extraJson.has(EVENT_KEY_FINAL_URL) ||
                    extraJson.has(EVENT_KEY_DESTINATION_URL) ||
                    extraJson.has(EVENT_KEY_ADVERTISER_ID) ||
            		extraJson.has(decode(174, 5, '\u28a0').intern())) {
                // A copy is saved so close and completion events can append these entries later.
                extraData = getAgent().copyJSONObject(extraJson, true);
                sendEvent(EVENT_IMP_EXTRA, addCommonFields(extraJson));
            }
        }
    }

    private JSONObject findAdData(WebView webView) {
        try {
            // Searches the WebView's fields for a value that is a JSONObject, following only
            // fields whose type name contains the decoded marker, with a limit of 2 passed to
            // getObjectField.
            ObjectField attributesHolder = getAgent().getObjectField(webView, new FieldMatcher() {
                @Override
                public boolean matches(Object fieldValue) {
                    return fieldValue instanceof JSONObject;
                }
            }, new FieldFilter() {
                @Override
                public boolean valid(Field field) {
                    String typeName = field.getType().toString();
                    return typeName.contains(decode(300, 13, '\ub715').intern());
                }
            }, Arrays.asList(decode(300, 13, '\ub715').intern()), 2);

            JSONObject objectJSON;
            if (attributesHolder != null) {
                objectJSON = (JSONObject) attributesHolder.getValue();
            } else {
                objectJSON = null;
            }

            if (objectJSON != null) {
                // Narrows to one nested object; if it is absent the value becomes null and
                // buildAdInfo returns an empty object.
                objectJSON = objectJSON.optJSONObject(decode(179, 4, '\udf3c').intern());
            }
            JSONObject manifest = buildAdInfo(objectJSON);

            // Advertiser details from a second nested object are built the same way and merged
            // into the manifest.
            if (objectJSON != null && objectJSON.has(decode(183, 8, '\0').intern())) {
                JSONObject advertiserInfo = objectJSON.optJSONObject(decode(183, 8, '\0').intern());
                JSONObject adColonyData = buildAdInfo(advertiserInfo);
                getAgent().copyJSONEntries(manifest, adColonyData);
            }

            // save only if we found entries
            if (manifest.length() > 0)
                return manifest;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode(59, 25, '\0').intern(), decode(191, 22, '\0').intern(),
                    decode(166, 8, '\0').intern(), e);
        }

        return null;
    }

    /**
     * Builds a flat result from one source object; a null source gives an empty object, never
     * null.
     */
    private JSONObject buildAdInfo(JSONObject source) throws JSONException {
        JSONObject ret = new JSONObject();

        if (source != null) {
            String advertiserUrl = source.optString(decode(213, 10, '\0').intern());
            // The advertiser id is written only when non-empty, always tagged with the
            // PACKAGE_NAME id type.
            if (!TextUtils.isEmpty(advertiserUrl)) {
                ret.put(EVENT_KEY_ADVERTISER_ID, advertiserUrl);
                ret.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
            }

            // add data to DTO
            ret.put(decode(223, 6, '\u3373').intern(), source.optString(decode(229, 16, '\0').intern(), null));
            ret.put(decode(245, 6, '\u88f4').intern(), source.optString(decode(251, 16, '\0').intern(), null));
            ret.put(decode(267, 5, '\ueecd').intern(), source.optString(decode(272, 13, '\0').intern(), null));

            JSONObject adv = new JSONObject();
            // In org.json, putting a null value stores nothing, so adv stays empty when both
            // source keys are missing and is then left out.
            adv.put(decode(285, 3, '\0').intern(), source.optString(decode(285, 3, '\0').intern(), null));
            adv.put(decode(288, 4, '\0').intern(), source.optString(decode(292, 8, '\0').intern(), null));
            if (adv.length() > 0) {
                ret.put(decode(174, 5, '\u28a0').intern(), adv);
            }
        }

        return ret;
    }
    
    /**
     * Scans the view's HashMap fields for TextureViews holding a MediaPlayer and wraps that
     * player's completion and seek listeners; returns true once at least one player has been
     * handled, even if a later step throws.
     */
    boolean attachMediaPlayerListeners(View view) {
        boolean mediaPlayerListenerAttached = false;

        try {
            for (Field viewField : getAgent().getFields(view)) {
                if (viewField.getType().equals(HashMap.class)) {
                	viewField.setAccessible(true);
                    HashMap<?, ?> map = (HashMap<?, ?>) viewField.get(view);
                    if (map.size() > 0) {
                        // scanning stops at the first value that is not a TextureView
                        for (Object innerView : map.values()) {
                            // Scanning of a map stops at its first value that is not a
                            // TextureView.
                            if (!(innerView instanceof TextureView)) {
                                break;
                            }
                            Field mediaPlayerField = getAgent().getFirstFieldOfType(innerView, MediaPlayer.class);
                            if (mediaPlayerField != null) {
                                mediaPlayerField.setAccessible(true);
                                MediaPlayer player = (MediaPlayer) mediaPlayerField.get(innerView);

                                // The player's private listener fields are read by name so
                                // existing listeners can be kept as delegates.
                                Field playerCompletionListenerField = MediaPlayer.class.getDeclaredField(decode(313, 21, '\u84e5').intern());
                                playerCompletionListenerField.setAccessible(true);
                                MediaPlayer.OnCompletionListener completionListener = (MediaPlayer.OnCompletionListener) playerCompletionListenerField.get(player);
                                // Only a present completion listener that is not already wrapped
                                // gets wrapped, so repeated scans do not nest wrappers.
                                if ((completionListener != null) && !(completionListener instanceof CompletionListenerWrapper)) {
                                    player.setOnCompletionListener(new CompletionListenerWrapper(completionListener));
                                }

                                Field playerSeekCompleteListenerField = MediaPlayer.class.getDeclaredField(decode(334, 23, '\u21c1').intern());
                                playerSeekCompleteListenerField.setAccessible(true);
                                MediaPlayer.OnSeekCompleteListener seekCompleteListener = (MediaPlayer.OnSeekCompleteListener) playerSeekCompleteListenerField.get(player);
                                // The seek listener is wrapped even when null, because the wrapper
                                // skips a null delegate.
                                if (!(seekCompleteListener instanceof SeekCompleteListenerWrapper)) {
                                    player.setOnSeekCompleteListener(new SeekCompleteListenerWrapper(seekCompleteListener));
                                }

                                mediaPlayerListenerAttached = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure ends the whole scan and is reported; players wrapped before
            // it stay wrapped.
            getAgent().sendErrorForIntegration(decode(59, 25, '\0').intern(), decode(357, 31, '\0').intern(),
                    decode(166, 8, '\0').intern(), e);
        }

        return mediaPlayerListenerAttached;
    }

    /**
     * Mutates and returns the given object, adding an app option, the zone id, the ad type value
     * (null when unknown), the connector name, a decoded constant under EVENT_KEY_IV and the SDK
     * version; a JSON failure is only logged.
     */
    final JSONObject addCommonFields(JSONObject object) {
        try {
            object.put(decode(515, 7, '\0').intern(), AdColony.getAppOptions().getOption(decode(522, 6, '\0').intern()));
            object.put(decode(528, 8, '\ua316').intern(), zoneId);

            Integer adTypeValue = null;
            if (adType != null) {
            	adTypeValue = adType.getValue();
            }
            object.put(EVENT_KEY_AD_TYPE, adTypeValue);

            object.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());

            object.put(EVENT_KEY_IV, decode(536, 5, '\0').intern());
            object.put(EVENT_KEY_SIV, AdColony.getSDKVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decode(59, 25, '\0').intern(), decode(541, 27, '\uf76c').intern() +
                    e.getLocalizedMessage());
        }

        return object;
    }

    /**
     * Each output char is table[offset + i] XOR (i * decodeKey) XOR key, cut to 16 bits by the
     * cast; at i = 0 the index term is 0, so the first char is table[offset] ^ key, and key '\0'
     * leaves only the index term.
     */
    private static String decode(int offset, int length, char key) {
        // Returns early when the table is empty instead of indexing past its end.
        if (encodedChars.length == 0) return "";
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * T is inferred as RuntimeException at the call site, so the unchecked cast lets any Throwable
     * propagate without being declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Records a rewarded event and then forwards the reward to the original listener, if one was
     * given.
     */
    final class RewardListenerWrapper implements AdColonyRewardListener {
        private AdColonyRewardListener delegate;

        RewardListenerWrapper(AdColonyRewardListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onReward(final AdColonyReward adColonyReward) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // Starts from a copy of the displayed event so the shared snapshot keeps no
                    // reward fields.
                    JSONObject object = addCommonFields(getAgent().copyJSONObject(eventData));

                    try {
                        object.put(EVENT_KEY_REWARD, adColonyReward.getRewardAmount());
                        object.put(EVENT_KEY_REWARD_TYPE, adColonyReward.getRewardName());
                    } catch (JSONException ignored) {
                    }
                    sendEvent(EVENT_AD_REWARDED, object);
                }
            });

            if (delegate != null) {
                delegate.onReward(adColonyReward);
            }
        }
    }

    /**
     * Forwards every interstitial callback to the original listener, if one was given; only
     * onClicked adds tracking of its own.
     */
    final class InterstitialListenerWrapper extends AdColonyInterstitialListener {
        /**
         * Exposes the enclosing listener to code that receives this wrapper, such as the click
         * callback.
         */
        final AdColonyAdListener listener = AdColonyAdListener.this;
        private AdColonyInterstitialListener delegate;

        InterstitialListenerWrapper(AdColonyInterstitialListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            if (delegate != null) {
                delegate.onRequestFilled(adColonyInterstitial);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            if (delegate != null) {
                delegate.onRequestNotFilled(adColonyZone);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial adColonyInterstitial) {
            if (delegate != null) {
                delegate.onOpened(adColonyInterstitial);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial adColonyInterstitial) {
            if (delegate != null) {
                delegate.onClosed(adColonyInterstitial);
            }
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial adColonyInterstitial, String s, int i) {
            if (delegate != null) {
                delegate.onIAPEvent(adColonyInterstitial, s, i);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
            if (delegate != null) {
                delegate.onExpiring(adColonyInterstitial);
            }
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial adColonyInterstitial) {
            if (delegate != null) {
                delegate.onLeftApplication(adColonyInterstitial);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial adColonyInterstitial) {
            // The click callback is queued before the original listener runs.
            onCallbackReceived(new ClickCallback(this));

            if (delegate != null) {
                delegate.onClicked(adColonyInterstitial);
            }
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial adColonyInterstitial) {
            if (delegate != null) {
                delegate.onAudioStopped(adColonyInterstitial);
            }
        }

        @Override
        public void onAudioStarted(AdColonyInterstitial adColonyInterstitial) {
            if (delegate != null) {
                delegate.onAudioStarted(adColonyInterstitial);
            }
        }
    }

    /**
     * Classifies seeks by player position: under 1000 ms from the start counts as a start, under
     * 150 ms from the end counts as a skip. With a 30000 ms video, a seek to 500 sends started, a
     * seek to 29900 sends skipped, and a seek to 15000 sends nothing.
     */
    final class SeekCompleteListenerWrapper implements MediaPlayer.OnSeekCompleteListener {
        private MediaPlayer.OnSeekCompleteListener delegate;

        SeekCompleteListenerWrapper(MediaPlayer.OnSeekCompleteListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onSeekComplete(final MediaPlayer player) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // A start also clears videoSkipped, so a replay after a skip can report
                    // completion again.
                    if (player.getCurrentPosition() < 1000) {
                        // video was not skipped
                        videoSkipped = false;
                        sendEvent(EVENT_VIDEO_STARTED, addCommonFields(getAgent().copyJSONObject(eventData)));
                    } else if (player.getDuration() - player.getCurrentPosition() < 150) {
                        // video was skipped
                        videoSkipped = true;
                        sendEvent(EVENT_VIDEO_SKIPPED, addCommonFields(getAgent().copyJSONObject(eventData)));
                    }
                }
            });

            if (delegate != null) {
                delegate.onSeekComplete(player);
            }
        }
    }

    /**
     * Sends a completed event with any saved impression extras unless the video was skipped, then
     * forwards to the original listener.
     */
    final class CompletionListenerWrapper implements MediaPlayer.OnCompletionListener {
        private MediaPlayer.OnCompletionListener delegate;

        CompletionListenerWrapper(MediaPlayer.OnCompletionListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // A skip is reported on its own; no completed event follows it.
                    if (videoSkipped) {
                        return;
                    }

                    // Copied so the merge of extraData does not alter the shared displayed
                    // snapshot.
                    JSONObject object = getAgent().copyJSONObject(eventData);
                    if (extraData != null) {
                        getAgent().copyJSONEntries(object, extraData);
                    }
                    sendEvent(EVENT_VIDEO_COMPLETED, addCommonFields(object));
                }
            });

            if (delegate != null) {
                delegate.onCompletion(mediaPlayer);
            }
        }
    }
}
