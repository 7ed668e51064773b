/*
 * Public entry point for the AdMob integration, built from a Context and an IAgent that it hands
 * to AdMobConnector. Its constants declare the minimum agent version and the supported AdMob SDK
 * range.
 */
package com.dralatec.traceback.integrations.admob;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * AdMob Traceback integration.
 * Adds support for traceback.
 *
 */
public final class TracebackAdMob extends AdMobConnector {

    public static final String MIN_AGENT_VERSION = "3.0.0";
    public static final String CONNECTOR_VERSION = "3.0.0";

    public static final String SDK_MIN_SUPPORTED_VERSION = "9.8.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "15.0.1";

    public TracebackAdMob(Context ctx, IAgent agent) {
        super(ctx, agent);
    }

}
