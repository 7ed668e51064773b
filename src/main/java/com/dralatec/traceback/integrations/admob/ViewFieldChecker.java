package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/**
* Implementation of the method that indicates whether a field matches certain criteria.
*/
final class ViewFieldChecker implements ObjectFieldChecker {

    /** Reference to owner. */
    private WebViewAdIntegration owner;

    /**
    * Constructs a new ViewFieldChecker object.
    * @param webViewAdIntegration The instance of WebViewAdIntegration that owns this field checker.
    */
    ViewFieldChecker(WebViewAdIntegration webViewAdIntegration) { 
        owner = webViewAdIntegration;
    }

    /**
    * Indicates whether this field is of interest.
    * A field is of interest if it is a String, its value is not null and it matches the link pattern.
    *
    * @param objectField The field to check.
    * @return true if the field is of interest, false otherwise.
    */
    @Override
    public boolean check(ObjectField objectField) {
        if (!objectField.getField().getType().equals(String.class) || objectField.getValue() == null) {
            return false;
        }
        return WebViewAdIntegration.findLinkMatch((String) objectField.getValue()) != null;
    }
}
