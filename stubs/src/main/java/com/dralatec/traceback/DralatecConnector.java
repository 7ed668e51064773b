// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Base of a connector that the agent loads and starts with initialize(). */
public abstract class DralatecConnector {
    private final IAgent agent;
    private final List<ConnectorAdListener> adListeners = new ArrayList<>();
    private String webViewJs;

    protected DralatecConnector(Context context, IAgent agent) {
        this.agent = agent;
    }

    public abstract void initialize();

    public abstract String getConnectorName();

    public abstract String getConnectorDisplayName();

    public abstract String getConnectorVersion();

    public abstract String getSdkVersion();

    public abstract String getMinAgentVersion();

    public abstract String getMinSdkVersion();

    public abstract String getMaxSdkVersion();

    /** Keeps the script that the agent injects into the ad WebViews that the connector watches. */
    protected final void loadWebViewJs(String script, String name, String version) {
        webViewJs = script;
    }

    public final String getWebViewJs() {
        return webViewJs;
    }

    /** Starts an ad listener: its listeners are set up and its events registered with the agent. */
    protected final void addAdListener(ConnectorAdListener listener) {
        adListeners.add(listener);
        listener.setupListeners();
        listener.register();
    }

    public final List<ConnectorAdListener> getAdListeners() {
        return adListeners;
    }

    public final IAgent getAgent() {
        return agent;
    }
}
