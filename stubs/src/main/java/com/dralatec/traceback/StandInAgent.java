// Stand-in of the TraceBack agent (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small agent: keeps the connectors' event handlers by name and calls them when the host fires
 * that name, keeps every event and error that the connectors report, and looks fields up by
 * reflection. Fields of the platform's own classes (android.*, java.*) are not looked at.
 */
public final class StandInAgent implements IAgent {
    private static final Pattern STORE_ID = Pattern.compile("[?&]id=([A-Za-z]\\w*(?:\\.[A-Za-z]\\w*)+)");
    private static final Pattern PACKAGE = Pattern.compile("[A-Za-z]\\w*(?:\\.[A-Za-z]\\w*)+");

    /** An event that a connector sent. */
    public static final class SentEvent {
        public final String name;
        public final JSONObject data;

        SentEvent(String name, JSONObject data) {
            this.name = name;
            this.data = data;
        }
    }

    private final Handler connectorHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<LocalEvent>> localEvents = new HashMap<>();
    private final List<SentEvent> sentEvents = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<JSONObject> activityListeners = new ArrayList<>();
    private final List<JSONObject> viewListeners = new ArrayList<>();
    private final List<FrameListener> frameListeners = new ArrayList<>();

    /** Fires a host event: each handler registered under the name gets its own copy of the data. */
    public void fireEvent(String name, JSONObject data, Object... args) {
        List<LocalEvent> handlers = localEvents.get(name);
        if (handlers == null) {
            return;
        }
        for (LocalEvent handler : new ArrayList<>(handlers)) {
            try {
                handler.onEvent(copyJSONObject(data), args);
            } catch (RuntimeException e) {
                errors.add(name + ": " + e);
            }
        }
    }

    /** Tells the frame listeners that a frame was drawn. */
    public void onFrame() {
        for (FrameListener listener : new ArrayList<>(frameListeners)) {
            listener.onFrameChanged();
        }
    }

    public List<SentEvent> getSentEvents() {
        return sentEvents;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<JSONObject> getActivityListeners() {
        return activityListeners;
    }

    public List<JSONObject> getViewListeners() {
        return viewListeners;
    }

    public Set<String> getRegisteredEvents() {
        return Collections.unmodifiableSet(localEvents.keySet());
    }

    @Override
    public void setupActivityListener(JSONObject listenerInfo) {
        activityListeners.add(listenerInfo);
    }

    @Override
    public void removeActivityListener(JSONObject listenerInfo) {
        activityListeners.removeIf(info -> info.toString().equals(listenerInfo.toString()));
    }

    @Override
    public void setupViewListeners(JSONObject listenerInfo) {
        viewListeners.add(listenerInfo);
    }

    @Override
    public void removeViewListeners(JSONObject listenerInfo) {
        viewListeners.removeIf(info -> info.toString().equals(listenerInfo.toString()));
    }

    @Override
    public void setupFrameListener(FrameListener listener) {
        frameListeners.add(listener);
    }

    @Override
    public void removeFrameListener(FrameListener listener) {
        frameListeners.remove(listener);
    }

    @Override
    public void registerForEvent(String name, LocalEvent event) {
        localEvents.computeIfAbsent(name, key -> new ArrayList<>()).add(event);
    }

    @Override
    public void sendEvent(String name, JSONObject data) {
        JSONObject event = copyJSONObject(data);
        try {
            if (!event.has(ConnectorAdListener.EVENT_KEY_TIMESTAMP)) {
                event.put(ConnectorAdListener.EVENT_KEY_TIMESTAMP, currentTimeInMilis());
            }
        } catch (JSONException ignored) {
        }
        sentEvents.add(new SentEvent(name, event));
    }

    @Override
    public void sendErrorForIntegration(String tag, String message, String integration, Throwable error) {
        errors.add(integration + " " + tag + ": " + message + ": " + error);
    }

    @Override
    public JSONObject copyJSONObject(JSONObject source) {
        return copyJSONObject(source, false);
    }

    @Override
    public JSONObject copyJSONObject(JSONObject source, boolean withoutTimestamp) {
        JSONObject copy = new JSONObject();
        copyJSONEntries(copy, source, withoutTimestamp);
        return copy;
    }

    @Override
    public void copyJSONEntries(JSONObject target, JSONObject source) {
        copyJSONEntries(target, source, false);
    }

    @Override
    public void copyJSONEntries(JSONObject target, JSONObject source, boolean withoutTimestamp) {
        if (source == null) {
            return;
        }
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (withoutTimestamp && key.equals(ConnectorAdListener.EVENT_KEY_TIMESTAMP)) {
                continue;
            }
            try {
                target.put(key, source.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public Field getFirstFieldOfType(Object object, Class<?> type) {
        return object == null ? null : getFirstFieldOfType(object.getClass(), type);
    }

    @Override
    public Field getFirstFieldOfType(Class<?> owner, Class<?> type) {
        for (Field field : fieldsOf(owner, true)) {
            if (type.isAssignableFrom(field.getType())) {
                return field;
            }
        }
        return null;
    }

    @Override
    public Field[] getFields(Object object) {
        return getFields(object, false);
    }

    @Override
    public Field[] getFields(Object object, boolean inherited) {
        return object == null ? new Field[0] : fieldsOf(object.getClass(), inherited).toArray(new Field[0]);
    }

    private static boolean isPlatform(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("dalvik.") || name.startsWith("org.json.") || name.startsWith("jdk.");
    }

    private static List<Field> fieldsOf(Class<?> type, boolean inherited) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> current = type; current != null && !isPlatform(current); current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            if (!inherited) {
                break;
            }
        }
        return fields;
    }

    private static boolean inPackages(Object value, List<String> packages) {
        String name = value.getClass().getName();
        for (String prefix : packages) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Searches the object and the objects it holds, depth levels deep, breadth first. */
    @Override
    public ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter, List<String> packages, int depth) {
        List<Object> level = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        if (root != null) {
            level.add(root);
            seen.add(root);
        }
        for (int d = 0; d <= depth && !level.isEmpty(); d++) {
            List<Object> next = new ArrayList<>();
            for (Object object : level) {
                for (Field field : getter.get(object)) {
                    Object value;
                    try {
                        field.setAccessible(true);
                        value = field.get(object);
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        continue;
                    }
                    ObjectField found = new ObjectField(field, value);
                    if (checker.check(found)) {
                        return found;
                    }
                    if (value != null && inPackages(value, packages) && seen.add(value)) {
                        next.add(value);
                    }
                }
            }
            level = next;
        }
        return null;
    }

    @Override
    public ObjectField getObjectField(Object root, final ConnectorAdListener.FieldMatcher matcher,
                                      final ConnectorAdListener.FieldFilter filter, List<String> packages, int depth) {
        ObjectFieldChecker checker = field -> filter.valid(field.getField()) && matcher.matches(field.getValue());
        FieldGetter getter = object -> getFields(object, true);
        return getObjectField(root, checker, getter, packages, depth);
    }

    @Override
    public String getFirstString(Object object, String prefix) {
        if (object == null) {
            return null;
        }
        for (Field field : getFields(object, true)) {
            try {
                Object value = field.get(object);
                if (value instanceof String && ((String) value).startsWith(prefix)) {
                    return (String) value;
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return null;
    }

    @Override
    public String extractPackageNameFromString(String text) {
        if (text == null) {
            return null;
        }
        Matcher storeId = STORE_ID.matcher(text);
        if (storeId.find()) {
            return storeId.group(1);
        }
        return PACKAGE.matcher(text).matches() ? text : null;
    }

    @Override
    public View.OnClickListener getOnClickListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(info);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public boolean isViewVisible(View view) {
        return view.isShown();
    }

    /** This agent runs as a production agent. */
    @Override
    public boolean isProde() {
        return true;
    }

    @Override
    public long currentTimeInMilis() {
        return System.currentTimeMillis();
    }

    @Override
    public Handler getConnectorHandler() {
        return connectorHandler;
    }
}
