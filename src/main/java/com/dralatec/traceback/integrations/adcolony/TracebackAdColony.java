package com.dralatec.traceback.integrations.adcolony;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * TracebackAdColony is TraceBack's integration for AdColony.
 */
public final class TracebackAdColony extends AdColonyConnector {
    /**
     * Version of this connector, kept separate from the agent and AdColony SDK version bounds
     * below.
     */
    public static final String CONNECTOR_VERSION = "4.0.0";

    public static final String MIN_AGENT_VERSION = "3.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "3.0.0";
    /**
     * Together with SDK_MIN_SUPPORTED_VERSION this bounds the AdColony SDK range the connector
     * declares support for.
     */
    public static final String SDK_MAX_SUPPORTED_VERSION = "3.3.5";

    /**
     * Creates a new TraceBack AdColony Connector
     * @param context the Android context.
     * @param agent the TraceBack agent.
     */
    public TracebackAdColony(Context context, IAgent agent) {
        // All hooking logic lives in AdColonyConnector; this class only fixes the version
        // constants.
        super(context, agent);
    }
}
