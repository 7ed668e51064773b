package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
* Implementation of the method that gets the fields of an object.
*/
final class AgentFieldGetter implements FieldGetter {

    /** Reference to owner. */
    private WebViewAdIntegration owner;

    /**
    * Constructs a new AgentFieldGetter object.
    * @param webViewAdIntegration The instance of WebViewAdIntegration that owns this field getter.
    */
    AgentFieldGetter(WebViewAdIntegration webViewAdIntegration) { 
        owner = webViewAdIntegration;
    }

    /**
    * Gets the fields of the specified object through the agent.
    * @param object The object for which to return the fields.
    * @return A Field array.
    */
    @Override
    public Field[] get(Object object) {
        return owner.getAgent().getFields(object, true);
    }
}
