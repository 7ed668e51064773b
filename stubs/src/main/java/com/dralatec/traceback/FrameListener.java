// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

/** Called by the agent after each frame that the app draws. */
public interface FrameListener {
    void onFrameChanged();
}
