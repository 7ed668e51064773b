// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

/** A Runnable whose failures are logged and never reach the thread that runs it. */
public abstract class SafeRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            LogUtils.LogError(getClass().getName(), "task failed", t);
        }
    }

    public abstract void safeRun();
}
