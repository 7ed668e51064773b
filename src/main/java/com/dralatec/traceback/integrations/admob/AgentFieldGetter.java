package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
* Implementation of the method that gets the fields of an object.
* This is a FieldGetter which will return fields using the integration's agent
*/
final class AgentFieldGetter implements FieldGetter {

    /** Reference to owner. */
    private AdMobEventAdapter owner;

    /**
    * Constructs a new AgentFieldGetter object.
    * @param owner The integration (AdMobAdIntegration, WebViewAdIntegration or NativeAdIntegration) that owns this field getter.
    */
    AgentFieldGetter(AdMobEventAdapter owner) {
        this.owner = owner;
    }

    /**
    * Gets the fields of the specified object through the agent.
    * @param obj The object for which to return the fields.
    * @return A Field array.
    */
    @Override
    public Field[] get(Object obj) {
        return owner.getAgent().getFields(obj, true);
    }

}
