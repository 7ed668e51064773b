package com.dralatec.traceback.integrations.adcolony;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class ChildViewRunnable extends SafeRunnable {
    private View view;
    private AdColonyAdListener connector;

    ChildViewRunnable(AdColonyAdListener connector, View view) {
        this.connector = connector;
        this.view = view;
    }

    public final void safeRun() {
        // Reposts itself to the main thread until attachMediaPlayerListeners reports success for the view, so it
        // retries each loop pass with no limit.
        if (!this.connector.attachMediaPlayerListeners(this.view)) {
            this.connector.postOnMainThread(this);
        }
    }
}
