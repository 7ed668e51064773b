package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class AdColonyAdListener$1 implements FieldGetter {
    private AdColonyAdListener connector;

    AdColonyAdListener$1(AdColonyAdListener connector) {
        this.connector = connector;
    }

    public final Field[] get(Object object) {
        // The true argument is passed through unchanged to the agent's field lookup for this
        // object.
        Field[] fields = this.connector.getAgent().getFields(object, true);
        return fields;
    }
}
