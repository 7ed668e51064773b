package com.dralatec.traceback.integrations.adcolony;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class AdColonyAdListener$10 extends SafeRunnable {
    private View view;
    private AdColonyAdListener connector;

    AdColonyAdListener$10(AdColonyAdListener connector, View view) {
        this.connector = connector;
        this.view = view;
    }

    public final void safeRun() {
        // Reposts itself to the main thread until access$500 reports success for the view, so it
        // retries each loop pass with no limit.
        if (!AdColonyAdListener.access$500(this.connector, this.view)) {
            this.connector.postOnMainThread(this);
        }
    }
}
