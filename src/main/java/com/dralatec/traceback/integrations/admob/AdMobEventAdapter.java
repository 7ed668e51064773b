/*
 * Turns AdMob ad objects and listener callbacks into click events for a connector.
 * buildClickParams reads a string from an ad object, splits it into key/value pairs and keeps only
 * keys with a prefix from schemePrefixes, also deriving an ad package; extractClickInfo reduces
 * that result to an advertiser id or destination URL. dispatchClick picks one of three event kinds
 * from the click URL's prefix, and buildAdData merges mediation and ad info into the event before
 * sendEvent. scanFieldValues stores a string on the connector that buildAdInfo later reads, so it
 * should run first. AdListenerForwarder wraps a delegate AdListener and schedules a DelayedAdTask
 * when the user leaves the application.
 */
package com.dralatec.traceback.integrations.admob;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AdMobEventAdapter extends ConnectorAdListener {

    /**
     * Characters filled once by the static initializer; decodeString reads fixed slices of it by
     * offset and length.
     */
    private static char[] stringTable;

    /**
     * Mixed into every decoded character together with its position in the slice.
     */
    private static long stringKey;

    /**
     * Key prefixes that buildClickParams accepts; startsWithKnownPrefix tests against them.
     */
    private static final List<String> schemePrefixes;

    /**
     * Hashes of ads whose clicks were passed to handleClick with report set.
     */
    final Set<String> handledAdHashes = new HashSet<String>();

    Map<String, JSONObject> pendingEvents = new HashMap<String, JSONObject>();

    static {
        // Any failure here, checked or not, is rethrown unchanged through rethrowUnchecked, so
        // class initialization fails instead of leaving the fields null.
        try {
            stringKey = 5024100734976953733L;
            // ISO-8859-1 keeps each byte value intact, and the char view pairs the bytes
            // big-endian, so two bytes make one table character.
            CharBuffer data = ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer();
            // The table holds at most 1130 characters, fewer if the buffer is shorter.
            char[] table = new char[Math.min(1130, data.remaining())];
            data.get(table, 0, table.length);
            stringTable = table;
            // Must come after stringTable is assigned, since decodeString reads it.
            schemePrefixes = Arrays.asList(decodeString(1058, 12, '\u2e07').intern(),
                    decodeString(1070, 11, '\0').intern(),
                    decodeString(1081, 10, '\0').intern(),
                    decodeString(1091, 11, '\u6434').intern(),
                    decodeString(1102, 19, '\0').intern(),
                    decodeString(1121, 9, '\0').intern());
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    AdMobEventAdapter(AdMobConnector connector) {
        super(connector);
    }

    /**
     * Checks three sources in priority order and returns at the first present key; null input, no
     * matching key or a rejected URL give null, while a JSONException returns whatever was filled
     * before it.
     */
    protected final JSONObject extractClickInfo(JSONObject clickParams) {
        if (clickParams == null) {
            return null;
        }

        JSONObject clickInfo = new JSONObject();
        try {
            // An ad package wins over any URL, so the advertiser is identified by package name.
            if (clickParams.has(EVENT_KEY_AD_PACKAGE)) {
                clickInfo.put(EVENT_KEY_ADVERTISER_ID, clickParams.getString(EVENT_KEY_AD_PACKAGE));
                clickInfo.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                return clickInfo;
            }

            if (clickParams.has(decodeString(0, 14, '\u6b49').intern())) {
                String destinationUrl = clickParams.getString(decodeString(0, 14, '\u6b49').intern());
                // A URL containing this marker is rejected outright with null rather than falling
                // through to the next source.
                if (!destinationUrl.contains(decodeString(14, 7, '\uae2f').intern())) {
                    clickInfo.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
                    // org.json drops a key put with a null value, so the final URL is simply
                    // absent when the query parameter is missing.
                    clickInfo.put(EVENT_KEY_FINAL_URL, extractUrlParam(destinationUrl));
                    return clickInfo;
                }
                return null;
            }

            if (clickParams.has(decodeString(21, 17, '\0').intern())) {
                String rawUrl = clickParams.getString(decodeString(21, 17, '\0').intern());
                if (!rawUrl.contains(decodeString(38, 27, '\0').intern())) {
                    clickInfo.put(EVENT_KEY_DESTINATION_URL, rawUrl);
                    return clickInfo;
                }
                return null;
            }
            return null;
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(65, 22, '\0').intern(),
                    decodeString(87, 40, '\uaf80').intern());
            return clickInfo;
        }
    }

    /**
     * Returns the value of one query parameter, or null when it is missing or the URL cannot be
     * parsed.
     */
    private static String extractUrlParam(String url) {
        try {
            UrlQuerySanitizer sq = new UrlQuerySanitizer(url);
            if (sq.hasParameter(decodeString(127, 5, '\0').intern())) {
                return sq.getValue(decodeString(127, 5, '\0').intern());
            }
        } catch (Exception e) {
            // unparsable URL: no parameter to extract
        }
        return null;
    }

    /**
     * Recording happens before dispatch; a missing hash is recorded as the empty string because
     * optString returns that default.
     */
    final void handleClick(JSONObject data, Advertising.AdType type, String url, JSONObject paramsDict, JSONObject dismissal, boolean report) {
        if (report) {
            handledAdHashes.add(data.optString(EVENT_KEY_AD_HASH));
        }
        dispatchClick(data, type, url, paramsDict, dismissal);
    }

    /**
     * Sends at most one event: the first prefix group gives EVENT_I_CLICKED, the next prefix gives
     * EVENT_CLICK_EXTRA, and the last test gives EVENT_AD_CLICKED or nothing.
     */
    final void dispatchClick(JSONObject data, Advertising.AdType adType, String adInfo, JSONObject params, JSONObject dismissalDetails) {
        String nativeUrl = data.optString(EVENT_KEY_CLICK_URL);
        String decodedUrl = nativeUrl;
        try {
            // If decoding fails, decodedUrl stays equal to the raw URL; only two of the checks
            // below use the decoded form.
            decodedUrl = URLDecoder.decode(nativeUrl, decodeString(132, 4, '\0').intern());
        } catch (Exception e) {
            // keep the undecoded URL
        }

        if (nativeUrl.startsWith(decodeString(136, 39, '\0').intern())
                || nativeUrl.startsWith(decodeString(175, 38, '\u728e').intern())
                || nativeUrl.startsWith(decodeString(213, 34, '\0').intern())
                || nativeUrl.startsWith(decodeString(247, 35, '\0').intern())
                || decodedUrl.startsWith(decodeString(282, 102, '\ua872').intern())
                || decodedUrl.startsWith(decodeString(384, 101, '\0').intern())
                || nativeUrl.startsWith(decodeString(485, 47, '\ue0fa').intern())
                || nativeUrl.startsWith(decodeString(532, 48, '\u2d8d').intern())) {
            sendEvent(EVENT_I_CLICKED, buildAdData(data, adType, adInfo, params));
            return;
        }

        if (nativeUrl.startsWith(decodeString(580, 33, '\0').intern())) {
            sendEvent(EVENT_CLICK_EXTRA, buildAdData(data, adType, adInfo, params));
            return;
        }

        // Any URL that does not start with the second prefix qualifies, as does one starting with
        // the first.
        if (nativeUrl.startsWith(decodeString(613, 32, '\u55ac').intern())
                || !nativeUrl.startsWith(decodeString(645, 28, '\u4659').intern())) {
            if (dismissalDetails != null) {
                // Dismissal details are merged only for the generic click event, before
                // buildAdData adds its fields.
                getAgent().copyJSONEntries(data, dismissalDetails);
            }
            sendEvent(EVENT_AD_CLICKED, buildAdData(data, adType, adInfo, params));
        }
    }

    /**
     * Mutates and returns data. Ad info is always merged; mediation data is added unless
     * classifyEvent returns its first kind, and for the third kind non-empty params switch the
     * integration used for ad info.
     */
    protected final JSONObject buildAdData(JSONObject data, Advertising.AdType adType, String adInfo, JSONObject params) {
        if (params != null) {
            getAgent().copyJSONEntries(data, params);
        }

        // classifyEvent returns one of three fixed values, compared here by equals.
        String integration = classifyEvent(adInfo);
        if (!integration.equals(decodeString(673, 3, '\u6722').intern())) {
            getAgent().copyJSONEntries(data, buildMediationData(integration, adInfo, adType));
            if (!integration.equals(decodeString(676, 3, '\u5d95').intern())) {
                getAgent().copyJSONEntries(data, buildAdInfo(adType, adInfo, integration));
                return data;
            }

            // non-empty params mean the click came through the native integration
            if (params != null && params.length() != 0) {
                integration = decodeString(673, 3, '\u6722').intern();
            }
        }

        getAgent().copyJSONEntries(data, buildAdInfo(adType, adInfo, integration));
        return data;
    }

    /**
     * Reuses buildAdInfo and nests the result under EVENT_KEY_MEDIATION.
     */
    private JSONObject buildMediationData(String integration, String adInfo, Advertising.AdType adType) {
        JSONObject mediationData = new JSONObject();
        JSONObject info = buildAdInfo(adType, adInfo, integration);
        try {
            // remove returns the old value, so the integration entry is moved to EVENT_KEY_INTG
            // rather than copied.
            info.put(EVENT_KEY_INTG, info.remove(EVENT_KEY_INTEGRATION));
            mediationData.put(EVENT_KEY_MEDIATION, info);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(65, 22, '\0').intern(),
                    decodeString(679, 29, '\0').intern(), e);
        }
        return mediationData;
    }

    /**
     * Errors while filling are logged and the partly filled object is still returned.
     */
    private JSONObject buildAdInfo(Advertising.AdType adType, String adInfo, String integration) {
        JSONObject adInfoJson = new JSONObject();
        try {
            String linkTarget = extractLinkTarget(adInfo);
            adInfoJson.put(decodeString(708, 6, '\u2b29').intern(), linkTarget);
            // The raw ad info is stored only when a link target was found and differs from it.
            if (linkTarget != null && !linkTarget.equals(adInfo)) {
                adInfoJson.put(decodeString(714, 7, '\0').intern(), adInfo);
            }

            // A null ad type becomes a null value, which org.json treats as removing the key.
            Integer adTypeValue = adType != null ? adType.getValue() : null;
            adInfoJson.put(EVENT_KEY_AD_TYPE, adTypeValue);
            adInfoJson.put(EVENT_KEY_INTEGRATION, integration);
            adInfoJson.put(EVENT_KEY_IV, decodeString(721, 5, '\u23f6').intern());
            // Reads the string that scanFieldValues stored on the connector; it may still be null.
            adInfoJson.put(EVENT_KEY_SIV, ((AdMobConnector) getConnector()).getLoadedScript());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(65, 22, '\0').intern(),
                    decodeString(726, 27, '\u36d2').intern() + e.getLocalizedMessage());
        }
        return adInfoJson;
    }

    /**
     * Order matters: empty input and info with neither prefix share the last value, info with the
     * first prefix gets the first value, and anything lacking the second prefix gets the middle
     * value.
     */
    private static String classifyEvent(String adInfo) {
        if (TextUtils.isEmpty(adInfo)) {
            return decodeString(769, 5, '\u145c').intern();
        }

        if (adInfo.startsWith(decodeString(753, 13, '\ue625').intern())) {
            return decodeString(673, 3, '\u6722').intern();
        }

        if (!adInfo.startsWith(decodeString(766, 3, '\u8e7c').intern())) {
            return decodeString(676, 3, '\u5d95').intern();
        }

        return decodeString(769, 5, '\u145c').intern();
    }

    static boolean hasLinkTarget(String adInfo) {
        return extractLinkTarget(adInfo) != null;
    }

    /**
     * Tries two patterns that must match the whole string and returns the first capture group; the
     * patterns are compiled on every call.
     */
    private static String extractLinkTarget(String adInfo) {
        if (adInfo != null) {
            Matcher linkInfoMatcher = Pattern.compile(decodeString(774, 30, '\0').intern()).matcher(adInfo);
            if (linkInfoMatcher.matches()) {
                return linkInfoMatcher.group(1);
            }
            Matcher linkMatcher = Pattern.compile(decodeString(804, 10, '\0').intern()).matcher(adInfo);
            if (linkMatcher.matches()) {
                return linkMatcher.group(1);
            }
        }
        return null;
    }

    /**
     * Returns null for a null script or when nothing was collected, which is how
     * buildObjectFieldData's checker rejects a field.
     */
    final JSONObject buildClickParams(Object script) {
        if (script == null) {
            return null;
        }

        JSONObject clickParams = new JSONObject();
        String adPackage = null;
        // Three lookups in turn, each used only when the previous one gave an empty string.
        String adLink = getAgent().getFirstString(script, decodeString(814, 25, '\u4e2a').intern());
        if (TextUtils.isEmpty(adLink)) {
            adLink = getAgent().getFirstString(script, decodeString(839, 17, '\0').intern());
        }

        if (TextUtils.isEmpty(adLink)) {
            adLink = getAgent().getFirstString(script, decodeString(856, 28, '\0').intern());
        }

        // a JSON value is not a query string and is left unparsed
        if (!TextUtils.isEmpty(adLink) && adLink.charAt(0) != '{') {
            // Each piece is handled in its own try, so one bad pair is reported and the loop moves
            // on.
            String[] params = adLink.split(decodeString(884, 1, '\u20ca').intern());
            for (int i = 0; i < params.length; i++) {
                try {
                    String param = params[i];
                    try {
                        // When URL decoding fails the raw piece is kept after reporting the error.
                        param = URLDecoder.decode(params[i], decodeString(885, 5, '\u9e67').intern());
                    } catch (Exception e) {
                        getAgent().sendErrorForIntegration(decodeString(65, 22, '\0').intern(),
                                decodeString(890, 28, '\u0f87').intern(),
                                decodeString(918, 5, '\0').intern(),
                                e);
                    }

                    // Only the text before the first separator is tested as the key.
                    String[] keyValue = param.split(decodeString(923, 1, '\0').intern());
                    if (startsWithKnownPrefix(keyValue[0])) {
                        String key = decodeString(924, 5, '\u3e5c').intern()
                                + keyValue[0].replace(decodeString(929, 1, '\0').intern(), "");
                        // Everything after the first separator is the value, so values may contain
                        // it; with no separator indexOf gives -1, plus 1 is 0, and the whole piece
                        // becomes the value.
                        String value = param.substring(param.indexOf(decodeString(923, 1, '\0').intern()) + 1);
                        clickParams.put(key, value);

                        // The package is taken from the first matching key whose value yields one;
                        // if it and the fallback string both yield null, later matching keys try
                        // again.
                        if (adPackage == null
                                && key.startsWith(decodeString(930, 13, '\0').intern())
                                && (adPackage = getAgent().extractPackageNameFromString(value)) == null) {
                            adPackage = getAgent().extractPackageNameFromString(
                                    getAgent().getFirstString(script, decodeString(943, 11, '\ua2da').intern()));
                        }
                    }
                } catch (Exception e) {
                    getAgent().sendErrorForIntegration(decodeString(65, 22, '\0').intern(),
                            decodeString(954, 26, '\0').intern(),
                            decodeString(918, 5, '\0').intern(),
                            e);
                }
            }
        }

        try {
            // A null package removes the key, so it does not by itself make the result non-empty.
            clickParams.put(EVENT_KEY_AD_PACKAGE, adPackage);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(65, 22, '\0').intern(),
                    decodeString(980, 35, '\ue1aa').intern() + e.getLocalizedMessage());
        }

        return clickParams.length() > 0 ? clickParams : null;
    }

    private static boolean startsWithKnownPrefix(String value) {
        for (String scheme : schemePrefixes) {
            if (value.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing once the connector already has a loaded script. Two passes over the declared
     * fields, returning at the first non-null string.
     */
    final void scanFieldValues(Object data) {
        if (((AdMobConnector) getConnector()).getLoadedScript() != null || data == null) {
            return;
        }

        Field[] fields = data.getClass().getDeclaredFields();
        // fields of the preferred type are tried first
        for (Field field : fields) {
            // First pass only looks at fields whose type name contains this text.
            if (field.getType().getName().contains(decodeString(1015, 17, '\u1597').intern())) {
                ((AdMobConnector) getConnector()).setLoadedScript(getFieldString(field, data));
                if (((AdMobConnector) getConnector()).getLoadedScript() != null) {
                    return;
                }
            }
        }

        // Second pass covers every field, including those already tried; each failed attempt
        // stores null on the connector.
        for (Field field : fields) {
            ((AdMobConnector) getConnector()).setLoadedScript(getFieldString(field, data));
            if (((AdMobConnector) getConnector()).getLoadedScript() != null) {
                return;
            }
        }
    }

    /**
     * Field names passed to getObjectField as keys for its search.
     */
    static List<String> getDefaultKeys() {
        return Arrays.asList(decodeString(1032, 11, '\0').intern(), decodeString(1043, 5, '\0').intern());
    }

    private String getFieldString(Field f, Object data) {
        Object fieldValue;
        // Needed to read private fields; an IllegalAccessException still yields null.
        f.setAccessible(true);
        try {
            fieldValue = f.get(data);
        } catch (IllegalAccessException e) {
            return null;
        }

        if (fieldValue == null) {
            return null;
        }

        return getAgent().getFirstString(fieldValue, decodeString(1048, 10, '\u231a').intern());
    }

    /**
     * Searches data for a field whose value yields click params, then builds them again from that
     * value, so the winning field is parsed twice.
     */
    final JSONObject buildObjectFieldData(Object data) {
        ObjectField attributionField = getAgent().getObjectField(data,
                new ObjectFieldChecker() {
                    @Override
                    public final boolean check(ObjectField field) {
                        return buildClickParams(field.getValue()) != null;
                    }
                },

                new FieldGetter() {
                    @Override
                    public final Field[] get(Object obj) {
                        return getAgent().getFields(obj, true);
                    }
                },

                getDefaultKeys(),
                7
        );

        return attributionField != null ? buildClickParams(attributionField.getValue()) : null;
    }

    // XOR-decodes a slice of the packed string table
    private static String decodeString(int offset, int length, char key) {
        if (stringTable.length == 0) return "";
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is XORed with its position times stringKey and with key; the cast
            // keeps the low 16 bits. offset plus length must not exceed the table length.
            chars[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    /**
     * The cast to T is erased, so a checked throwable leaves without wrapping; the
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Forwards each AdMob callback to the wrapped delegate when one is set, adding its own
     * handling only for load and leave-application.
     */
    final class AdListenerForwarder extends AdListener {
        final AdMobEventAdapter adapter = AdMobEventAdapter.this;
        private AdListener delegate;
        WebView webView;
        JSONObject extras;
        String placement;
        Advertising.AdType adType;
        /**
         * Set by onAdLoaded and never cleared here.
         */
        boolean loaded;

        AdListenerForwarder(WebView webView, JSONObject parseableExtra, AdListener delegate, String placement, Advertising.AdType adType) {
            this.webView = webView;
            this.extras = parseableExtra;
            this.delegate = delegate;
            this.placement = placement;
            this.adType = adType;
            this.loaded = false;
        }

        final AdListener getDelegate() {
            return delegate;
        }

        @Override
        public final void onAdClosed() {
            if (delegate != null) {
                delegate.onAdClosed();
            }
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            if (delegate != null) {
                delegate.onAdFailedToLoad(errorCode);
            }
        }

        @Override
        public final void onAdLeftApplication() {
            // The delayed task is queued before the delegate hears the callback.
            onCallbackReceived(new DelayedAdTask(this));
            if (delegate != null) {
                delegate.onAdLeftApplication();
            }
        }

        @Override
        public final void onAdOpened() {
            if (delegate != null) {
                delegate.onAdOpened();
            }
        }

        @Override
        public final void onAdLoaded() {
            loaded = true;
            if (delegate != null) {
                delegate.onAdLoaded();
            }
        }
    }
}
