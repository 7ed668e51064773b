// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

import java.lang.reflect.Field;

/** A field of an object, with the value it held when it was found. */
public final class ObjectField {
    private final Field field;
    private final Object value;

    public ObjectField(Field field, Object value) {
        this.field = field;
        this.value = value;
    }

    public Field getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
