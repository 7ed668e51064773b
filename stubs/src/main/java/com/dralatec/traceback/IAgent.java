// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

import android.os.Handler;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/** What the agent offers the connectors it loads. */
public interface IAgent {
    void setupActivityListener(JSONObject listenerInfo);

    void removeActivityListener(JSONObject listenerInfo);

    void setupViewListeners(JSONObject listenerInfo);

    void removeViewListeners(JSONObject listenerInfo);

    void setupFrameListener(FrameListener listener);

    void removeFrameListener(FrameListener listener);

    /** Keeps the event handler under its name; the agent calls it when it fires that name. */
    void registerForEvent(String name, LocalEvent event);

    /** Takes an event that a connector reports. */
    void sendEvent(String name, JSONObject data);

    void sendErrorForIntegration(String tag, String message, String integration, Throwable error);

    JSONObject copyJSONObject(JSONObject source);

    /** A copy without the event's timestamp when withoutTimestamp is set. */
    JSONObject copyJSONObject(JSONObject source, boolean withoutTimestamp);

    void copyJSONEntries(JSONObject target, JSONObject source);

    void copyJSONEntries(JSONObject target, JSONObject source, boolean withoutTimestamp);

    Field getFirstFieldOfType(Object object, Class<?> type);

    Field getFirstFieldOfType(Class<?> owner, Class<?> type);

    Field[] getFields(Object object);

    /** The fields of the object's class, and of its superclasses when inherited is set. */
    Field[] getFields(Object object, boolean inherited);

    ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter, List<String> packages, int depth);

    ObjectField getObjectField(Object root, ConnectorAdListener.FieldMatcher matcher, ConnectorAdListener.FieldFilter filter,
                               List<String> packages, int depth);

    String getFirstString(Object object, String prefix);

    String extractPackageNameFromString(String text);

    View.OnClickListener getOnClickListener(View view);

    boolean isViewVisible(View view);

    boolean isProde();

    long currentTimeInMilis();

    Handler getConnectorHandler();
}
