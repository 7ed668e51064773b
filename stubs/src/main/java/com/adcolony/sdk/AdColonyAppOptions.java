// Stand-in of the AdColony SDK (not served by a registry): plain, no ad network.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/** Options that the app gives the SDK. */
public final class AdColonyAppOptions {
    private final Map<String, Object> options = new HashMap<>();

    public AdColonyAppOptions setOption(String key, Object value) {
        options.put(key, value);
        return this;
    }

    public Object getOption(String key) {
        return options.get(key);
    }
}
