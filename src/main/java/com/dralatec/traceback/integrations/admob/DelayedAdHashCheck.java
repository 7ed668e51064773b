/*
 * Reports a click for an ad after a delay, unless that ad's hash has already been handled.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.SafeRunnable;

final class DelayedAdHashCheck extends SafeRunnable {

    private DelayedAdTask parent;

    DelayedAdHashCheck(DelayedAdTask parent) {
        this.parent = parent;
    }

    @Override
    public void safeRun() {
        // Looks up the ad hash in the extras, then passes the WebView's field data and any pending
        // event for that hash to handleClick with false.
        if (!parent.outer.adapter.handledAdHashes.contains(parent.outer.extras.optString(parent.outer.adapter.EVENT_KEY_AD_HASH))) {
            parent.outer.adapter.handleClick(
                    parent.outer.extras,
                    parent.outer.adType,
                    parent.outer.placement,
                    parent.outer.adapter.buildObjectFieldData(parent.outer.webView),
                    parent.outer.adapter.pendingEvents.get(parent.outer.extras.optString(parent.outer.adapter.EVENT_KEY_AD_HASH)),
                    false
            );
        }
    }

}
