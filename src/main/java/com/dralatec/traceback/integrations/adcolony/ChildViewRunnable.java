package com.dralatec.traceback.integrations.adcolony;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class ChildViewRunnable extends SafeRunnable {
    private View view;
    private AdColonyAdListener listener;

    ChildViewRunnable(AdColonyAdListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    public final void safeRun() {
        // Reposts itself to the main thread until attachMediaPlayerListeners reports success for the view, so it
        // retries each loop pass with no limit.
        if (!this.listener.attachMediaPlayerListeners(this.view)) {
            this.listener.postOnMainThread(this);
        }
    }
}
