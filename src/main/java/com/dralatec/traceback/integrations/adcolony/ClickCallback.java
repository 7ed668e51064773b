/*
 * Builds and sends the ad-clicked event for a wrapped interstitial listener. It copies the owning
 * listener's eventData, merges extraData when present, stores a decoded click-source string,
 * merges clickData, passes the result through addCommonFields, sends it under EVENT_AD_CLICKED and
 * then marks the listener as clicked. safeRun and decode both read and rewrite the static
 * branchSeed and branchStep counters, so every instance and every call shares them.
 */
package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.CallbackSafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickCallback extends CallbackSafeRunnable {
    private AdColonyAdListener.InterstitialListenerWrapper outer;
    /**
     * Key used twice in decode: once for CharShuffler.shuffle and once in the per-position XOR.
     */
    private static long shuffleKey = -2268260640891677498L;
    // Counters that steer the opaque branches.
    private static int branchSeed = 0;
    private static int branchStep = 1;

    ClickCallback(AdColonyAdListener.InterstitialListenerWrapper outer) {
        this.outer = outer;
    }

    public final void safeRun() {
        int noop = 2 % 2;
        int step = branchSeed + 45;
        branchStep = step % 128;
        JSONObject clickEvent;
        copyExtras: {
            if (step % 2 == 0) {
                clickEvent = this.outer.listener.getAgent().copyJSONObject(this.outer.listener.eventData);
                JSONObject extras = this.outer.listener.extraData;
                int length = ((Object[]) null).length;
                switch (extras != null ? 56 : 75) {
                    case 56:
                        break;
                    default:
                        break copyExtras;
                }
            } else {
                clickEvent = this.outer.listener.getAgent().copyJSONObject(this.outer.listener.eventData);
                // Extras are merged only when extraData is non-null; otherwise the copy is
                // used as is.
                switch (this.outer.listener.extraData != null ? 84 : 63) {
                    case 63:
                        break copyExtras;
                    default:
                        break;
                }
            }
            // Runs after the eventData copy, so a key present in both extraData and eventData ends
            // up with the extraData value.
            this.outer.listener.getAgent().copyJSONEntries(clickEvent, this.outer.listener.extraData);
            int next = branchStep + 73;
            branchSeed = next % 128;
            if (next % 2 != 0) {}
            int spare = 2 % 2;
        }
        try {
            // A JSONException here is swallowed, so the event is still sent, only without the
            // click source.
            clickEvent.put(this.outer.listener.EVENT_KEY_CLICK_SOURCE, decode("\udc0f\udc6e\uc736\u139c\ua74e\u8cca").intern());
        }
        catch(JSONException ignored) {
        }

        // Merged after the click source, so entries from clickData can overwrite keys set
        // earlier.
        this.outer.listener.getAgent().copyJSONEntries(clickEvent, this.outer.listener.clickData);
        this.outer.listener.sendEvent(this.outer.listener.EVENT_AD_CLICKED, this.outer.listener.addCommonFields(clickEvent));
        // Set only after sendEvent returns, so an exception anywhere earlier in safeRun leaves
        // clicked unchanged.
        this.outer.listener.clicked = true;
        return;
    }

    /**
     * Turns encoded text into plain text. The chars are shuffled with shuffleKey, then each char
     * from index 4 on is XORed with one of the first four chars (index % 4) and with (index - 4) *
     * shuffleKey, narrowed to a char. The first four chars are never changed by the loop, so loop
     * order does not matter. They are dropped from the result. For example, index 6 is mixed with
     * shuffled[2] and 2 * shuffleKey.
     */
    private static String decode(String encoded) {
        Object source = encoded;
        int noop = 2 % 2;
        switch (source != null ? 1 : 0) {
            case 0:
                break;
            default:
                {
                    int step = branchStep + 39;
                    branchSeed = step % 128;
                    if (step % 2 != 0) {}
                    source = ((String) source).toCharArray();
                    int next = branchSeed + 23;
                    branchStep = next % 128;
                    if (next % 2 == 0) {}
                    int spare = 2 % 2;
                    break;
                }
        }
        char[] chars = (char[]) source;
        char[] shuffled = CharShuffler.shuffle(shuffleKey, chars);
        for (int index = 4; index < shuffled.length; index++) {
            shuffled[index] = (char) (shuffled[index] ^ shuffled[index % 4] ^ (index - 4) * shuffleKey);
        }
        // Needs the shuffled array to hold at least four chars, or the String constructor throws.
        String result = new String(shuffled, 4, shuffled.length - 4);
        int step = branchSeed + 69;
        branchStep = step % 128;
        switch (step % 2 == 0 ? 42 : 50) {
            case 42:
                {
                    int trap = 93 / 0;
                    return result;
                }
            default:
                return result;
        }
    }
}
