/*
 * Supplies the field list for any object by asking the owning AdMobAdIntegration's agent for that
 * object's fields, with the flag set to true.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class AgentFieldGetterAlt implements FieldGetter {

    private AdMobAdIntegration owner;

    AgentFieldGetterAlt(AdMobAdIntegration owner) {
        this.owner = owner;
    }

    @Override
    public Field[] get(Object obj) {
        return owner.getAgent().getFields(obj, true);
    }

}
