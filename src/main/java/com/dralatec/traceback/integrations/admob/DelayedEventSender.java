/*
 * Sends the impression-extra event once for an integration, waiting until the integration knows
 * its ad type.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class DelayedEventSender extends SafeRunnable {

    private AdMobAdIntegration owner;
    private JSONObject eventData;

    DelayedEventSender(AdMobAdIntegration owner, JSONObject eventData) {
        this.owner = owner;
        this.eventData = eventData;
    }

    @Override
    public void safeRun() {
        // Reposts itself every 100 ms until adType is set, so adType is never null when
        // buildAdData runs.
        if (owner.adType == null) {
            owner.getAgent().getConnectorHandler().postDelayed(this, 100);
            return;
        }

        // Setting the flag first means later runs of any sender for this owner skip sending.
        if (!owner.extraSent) {
            owner.extraSent = true;

            // Keeps a copy of the event without its timestamp, while the event that is sent still
            // includes it.
            owner.impressionExtras = owner.getAgent().copyJSONObject(eventData);
            owner.impressionExtras.remove(owner.EVENT_KEY_TIMESTAMP);
            owner.sendEvent(owner.EVENT_IMP_EXTRA, owner.buildAdData(
                    eventData, owner.adType, owner.adUrl, null
            ));
        }
    }

}
