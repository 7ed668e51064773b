// Stand-in of the TraceBack agent's API (the host that loads the connectors): not the agent itself.
package com.dralatec.traceback;

/** The kinds of ads and advertiser ids that events report. */
public final class Advertising {
    private Advertising() {
    }

    public enum AdType {
        BANNER(1), INTERSTITIAL(2), REWARDED_VIDEO(3), NATIVE(4), NATIVE_HTML(5);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AdvertiserIdType {
        PACKAGE_NAME(1);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
