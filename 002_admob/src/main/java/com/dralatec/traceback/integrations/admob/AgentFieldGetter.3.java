package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * This is a FieldGetter which will return fields using the integration's agent
 */
@SuppressWarnings("all")
final class AgentFieldGetter implements FieldGetter {
    private NativeAdIntegration owner;

    AgentFieldGetter(NativeAdIntegration owner) {
        this.owner = owner;
    }

    /**
     * Gets all the fields from the object and returns them
     *
     * @param obj the object in which we want to get the fields for
     * @return an array of fields
     */
    @Override
    public final Field[] get(Object obj) {
        return owner.getAgent().getFields(obj, true);
    }
}
