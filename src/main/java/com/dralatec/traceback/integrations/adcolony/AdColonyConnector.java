/*
 * Supplies the connector between the host agent and an ad SDK: setup loads web-view script and
 * registers an ad listener bound to this connector, and every name or version getter returns a
 * string decoded at call time by the shared decryptString helper.
 */
package com.dralatec.traceback.integrations.adcolony;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

/**
 * Integration connector between Trace Back and AdColony.
 */
/* package */  class AdColonyConnector extends DralatecConnector {

    /**
     * Only the low 16 bits of this key affect decoded output, because each XOR result is narrowed
     * to char.
     */
    private static long cipherKey = 5314451002742485971L;

    AdColonyConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    public void initialize() {
        // The three decoded arguments are interned like every other decoded value here.
        loadWebViewJs(decryptString("").intern(), decryptString("").intern(), decryptString("").intern());
        addAdListener(new AdColonyAdListener(this));
    }

    @Override
    public String getConnectorName() {
        return decryptString("").intern();
    }

    public String getConnectorDisplayName() {
        return decryptString("").intern();
    }

    public String getConnectorVersion() {
        return decryptString("").intern();
    }

    public String getSdkVersion() {
        return decryptString("").intern();
    }

    public String getMinAgentVersion() {
        return decryptString("").intern();
    }

    public String getMinSdkVersion() {
        return decryptString("").intern();
    }

    public String getMaxSdkVersion() {
        return decryptString("").intern();
    }

    /** Private Methods **/

    // The first char is the per-string seed; every following char is XORed with (index * seed) and the key
    private static String decryptString(String s) {
        char[] chars = s != null ? s.toCharArray() : null;
        if (chars.length == 0) return "";
        char seed = chars[0];
        // The result is one char shorter because the first input char is consumed as the seed.
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            // Example: seed 2 at i = 3 XORs the char with 6, then with the key.
            result[i - 1] = (char) (chars[i] ^ i * seed ^ cipherKey);
        }
        return new String(result);
    }
}
