// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

import org.json.JSONObject;

/** An event handler that a connector registers with the agent under an event name. */
public interface LocalEvent {
    void onEvent(JSONObject json, Object... args);
}
