// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

/** Work that a connector does when an ad SDK calls one of its wrapped callbacks. */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
