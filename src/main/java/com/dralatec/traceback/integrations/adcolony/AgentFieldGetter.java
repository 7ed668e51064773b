/*
 * Adapts FieldGetter to the listener's agent: get passes each object to the agent's getFields with
 * true and returns that call's array directly.
 */
package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class AgentFieldGetter implements FieldGetter {
    private AdColonyAdListener listener;

    AgentFieldGetter(AdColonyAdListener listener) {
        this.listener = listener;
    }

    public final Field[] get(Object object) {
        return this.listener.getAgent().getFields(object, true);
    }
}
