// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

import org.json.JSONObject;

/** Base of a connector's ad listener: watches an ad SDK and sends the agent its events. */
public abstract class ConnectorAdListener {
    public static final String EVENT_AD_DISPLAYED = "AD_DISPLAYED";
    public static final String EVENT_AD_CLICKED = "AD_CLICKED";
    public static final String EVENT_I_CLICKED = "I_CLICKED";
    public static final String EVENT_AD_CLOSED = "AD_CLOSED";
    public static final String EVENT_AD_REWARDED = "AD_REWARDED";
    public static final String EVENT_CLICK_EXTRA = "CLICK_EXTRA";
    public static final String EVENT_IMP_EXTRA = "IMP_EXTRA";
    public static final String EVENT_VIDEO_STARTED = "VIDEO_STARTED";
    public static final String EVENT_VIDEO_SKIPPED = "VIDEO_SKIPPED";
    public static final String EVENT_VIDEO_COMPLETED = "VIDEO_COMPLETED";
    public static final String EVENT_INTG_AD_DISPLAYED = "INTG_AD_DISPLAYED";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "INTG_AD_DISPLAYED_EXTRA";
    public static final String EVENT_INTG_WEBVIEW_ATTACHED = "INTG_WEBVIEW_ATTACHED";
    public static final String EVENT_INTG_AD_CLICKED = "INTG_AD_CLICKED";
    public static final String EVENT_INTG_AD_CLOSED = "INTG_AD_CLOSED";

    public static final String EVENT_KEY_TIMESTAMP = "timestamp";
    public static final String EVENT_KEY_AD_TYPE = "adType";
    public static final String EVENT_KEY_AD_HASH = "adHash";
    public static final String EVENT_KEY_AD_PACKAGE = "adPackage";
    public static final String EVENT_KEY_ADVERTISER_ID = "advertiserId";
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = "advertiserIdType";
    public static final String EVENT_KEY_CLICK_SOURCE = "clickSource";
    public static final String EVENT_KEY_CLICK_URL = "clickUrl";
    public static final String EVENT_KEY_DESTINATION_URL = "destinationUrl";
    public static final String EVENT_KEY_FINAL_URL = "finalUrl";
    public static final String EVENT_KEY_INTEGRATION = "integration";
    public static final String EVENT_KEY_INTG = "intg";
    public static final String EVENT_KEY_IV = "iv";
    public static final String EVENT_KEY_SIV = "siv";
    public static final String EVENT_KEY_MEDIATION = "mediation";
    public static final String EVENT_KEY_REWARD = "reward";
    public static final String EVENT_KEY_REWARD_TYPE = "rewardType";

    /** Tells whether a field value is the one a field search looks for. */
    public interface FieldMatcher {
        boolean matches(Object fieldValue);
    }

    /** Tells whether a field search goes into a field. */
    public interface FieldFilter {
        boolean valid(Field field);
    }

    private final DralatecConnector connector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected ConnectorAdListener(DralatecConnector connector) {
        this.connector = connector;
    }

    public abstract void setupListeners();

    public abstract void register();

    public abstract void destroy();

    public final IAgent getAgent() {
        return connector.getAgent();
    }

    public final DralatecConnector getConnector() {
        return connector;
    }

    public final String getWebViewJs() {
        return connector.getWebViewJs();
    }

    protected final void registerForEvent(String name, LocalEvent event) {
        getAgent().registerForEvent(name, event);
    }

    public final void sendEvent(String name, JSONObject data) {
        getAgent().sendEvent(name, data);
    }

    public final void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public final void postOnConnectorThread(Runnable runnable) {
        getAgent().getConnectorHandler().post(runnable);
    }

    /** Runs the work of an SDK callback where the SDK called it. */
    public final void onCallbackReceived(CallbackSafeRunnable callback) {
        callback.run();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getParam(int index, Object... args) {
        return args != null && index < args.length ? (T) args[index] : null;
    }
}
