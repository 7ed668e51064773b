/*
 * Runs after an ad event and, while the ad is still not loaded and a WebView is known, schedules a
 * DelayedAdHashCheck 250 ms later.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.CallbackSafeRunnable;

final class DelayedAdTask extends CallbackSafeRunnable {

    final AdMobEventAdapter.AdListenerForwarder outer;

    DelayedAdTask(AdMobEventAdapter.AdListenerForwarder outer) {
        this.outer = outer;
    }

    @Override
    public void safeRun() {
        if (!outer.loaded && outer.webView != null) {
            outer.adapter.getAgent().getConnectorHandler().postDelayed(
                    new DelayedAdHashCheck(this),
                    250
            );
        }
    }

}
