// Stand-in of the AdColony SDK (not served by a registry): plain, no ad network.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/** The SDK's entry point: its options, zones and reward listener. */
public final class AdColony {
    private static final String SDK_VERSION = "3.3.5";
    private static final Map<String, AdColonyZone> zones = new HashMap<>();
    private static AdColonyAppOptions appOptions = new AdColonyAppOptions();
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    /** Starts the SDK with the app's options and its zones. */
    public static void configure(AdColonyAppOptions options, AdColonyZone... appZones) {
        appOptions = options;
        zones.clear();
        for (AdColonyZone zone : appZones) {
            zones.put(zone.getZoneID(), zone);
        }
    }

    public static AdColonyZone getZone(String zoneId) {
        return zones.get(zoneId);
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }
}
