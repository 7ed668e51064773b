/*
 * Matches object fields whose declared type is exactly android.content.Intent. Subclass types fail
 * the equals test.
 */
package com.dralatec.traceback.integrations.admob;

import android.content.Intent;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class IntentFieldChecker implements ObjectFieldChecker {

    private AdMobAdIntegration owner;

    IntentFieldChecker(AdMobAdIntegration owner) {
        this.owner = owner;
    }

    @Override
    public boolean check(ObjectField objectField) {
        return objectField.getField().getType().equals(Intent.class);
    }

}
