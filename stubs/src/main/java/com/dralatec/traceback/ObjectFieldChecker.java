// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

/** Tells whether a field found by a field search is the one searched for. */
public interface ObjectFieldChecker {
    boolean check(ObjectField field);
}
