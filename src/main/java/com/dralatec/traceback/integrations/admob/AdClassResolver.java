/*
 * Decides whether the Google Mobile Ads native ad view class can be loaded in the running app.
 * create picks one of two nested subclasses. With the flag set, it returns one that names the
 * class as a compile-time literal. Otherwise it returns one that rebuilds the class name from
 * character arithmetic and passes it to Class.forName. isLoadable calls the chosen subclass's
 * loadAdClass, writes a debug log line whose tag and message come from the private decodeText, and
 * turns any Throwable into false.
 */
package com.dralatec.traceback.integrations.admob;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dralatec.traceback.LogUtils;

/**
 * Resolves the {@link UnifiedNativeAdView} class of the Google Mobile Ads SDK, either
 * by direct reference or reflectively by its name.
 */
abstract class AdClassResolver {

    // Counters that only steer the opaque branches below.
    private static int flowSlot = 0;
    private static int flowSeed = 1;
    /**
     * Fixed character that decodeText XORs into each output character, after the per-position key
     * character.
     */
    private static char cipherKey = 62135;

    /**
     * Returns a new resolver on every call, and only the flag picks the subclass: create(true)
     * gives a NativeAdClassResolver and create(false) a ReflectiveAdClassResolver. The byte
     * argument 0 only selects the package-visible constructor of each subclass.
     */
    static AdClassResolver create(boolean hasNativeAds) {
        int pad = 2 % 2;
        int step = flowSeed + 83;
        flowSlot = step % 128;
        if (step % 2 != 0) {
        }
        if (hasNativeAds) {
            return new NativeAdClassResolver((byte) 0);
        }
        ReflectiveAdClassResolver resolver = new ReflectiveAdClassResolver((byte) 0);
        int exitStep = flowSeed + 27;
        flowSlot = exitStep % 128;
        if (exitStep % 2 != 0) {
        }
        return resolver;
    }

    /**
     * Returns true only when loadAdClass returns without throwing. A ClassNotFoundException, an
     * Error raised while resolving the class, or any other Throwable is caught and reported as
     * false after a separate debug line. Callers therefore never see an exception from this
     * method's loading step.
     */
    final boolean isLoadable() {
        int pad = 2 % 2;
        int step = flowSeed + 25;
        flowSlot = step % 128;
        boolean loadable;
        loaded: {
            // Both arms run the same load-then-log sequence, so the counter value only decides
            // which copy executes, not the outcome.
            switch (step % 2 != 0 ? 0 : 1) {
                case 0:
                    try {
                        loadAdClass();
                        LogUtils.LogDebug(decodeText("", "", '\u5507',
                                "",
                                0).intern(),
                                decodeText("", "", '\0',
                                "",
                                623197861).intern());
                        loadable = true;
                        break loaded;
                    } catch (Throwable ignored) {
                        break;
                    }
                default:
                    try {
                        loadAdClass();
                        LogUtils.LogDebug(decodeText("", "", '\u5507',
                                "",
                                0).intern(),
                                decodeText("", "", '\0',
                                "",
                                623197861).intern());
                        loadable = true;
                        break loaded;
                    } catch (Throwable ignored) {
                        break;
                    }
            }
            // Reached only after a caught failure, because both success paths leave the labelled
            // block with loadable already set to true.
            LogUtils.LogDebug(decodeText("", "", '\u5507',
                    "",
                    0).intern(),
                    decodeText("", "", '\u9c9c',
                    "",
                    0).intern());
            return false;
        }
        int exitStep = flowSlot + 113;
        flowSeed = exitStep % 128;
        switch (exitStep % 2 == 0 ? 1 : 0) {
            case 1:
                {
                    int trap = 1 / 0;
                    return loadable;
                }
            default:
                return loadable;
        }
    }

    /**
     * Implementations return the ad view Class or throw. They need not catch anything themselves,
     * because isLoadable treats any Throwable as "not available".
     */
    abstract Class loadAdClass() throws ClassNotFoundException;

    /**
     * Produces text from an encoded payload using a key and an IV. Both are copied first; keyMask
     * is XORed into the first key character and ivShift added to the third IV character. Then, for
     * each payload position, RoundMixer.mixRound is given the key copy, the IV copy and the index
     * before the output character is formed.
     */
    private static String decodeText(String ivText, String keyText, char keyMask, String payloadText, int ivShift) {
        Object payload = payloadText;
        Object key = keyText;
        Object iv = ivText;
        int pad = 2 % 2;
        int step = flowSeed + 109;
        flowSlot = step % 128;
        converted: {
            switch (step % 2 != 0 ? 1 : 0) {
                case 1:
                    {
                        int trap = 14 / 0;
                        switch (payload != null ? 18 : 51) {
                            case 51:
                                break converted;
                            default:
                                break;
                        }
                        break;
                    }
                default:
                    switch (payload != null ? 64 : 45) {
                        case 45:
                            break converted;
                        default:
                            break;
                    }
                    break;
            }
            payload = ((String) payload).toCharArray();
            int convertPad = 2 % 2;
        }
        char[] payloadChars = (char[]) payload;
        switch (key != null ? 1 : 0) {
            case 1:
                {
                    int keyStep = flowSeed + 89;
                    flowSlot = keyStep % 128;
                    switch (keyStep % 2 != 0 ? 53 : 8) {
                        case 8:
                            key = ((String) key).toCharArray();
                            break;
                        default:
                            {
                                key = ((String) key).toCharArray();
                                ((AdClassResolver) null).superHashCode();
                                break;
                            }
                    }
                    break;
                }
            default:
                break;
        }
        char[] keyChars = (char[]) key;
        // An empty payload returns before the key or IV arrays are indexed, so their sizes only
        // matter for a non-empty payload.
        if (payloadChars.length == 0) return "";
        if (iv != null) {
            iv = ((String) iv).toCharArray();
        }
        char[] ivChars = (char[]) iv;
        // Working on clones means whatever mixRound does to its arrays stays inside this call and
        // never reaches keyChars or ivChars.
        char[] keyCopy = keyChars.clone();
        char[] ivCopy = ivChars.clone();
        // These two lines need a key of at least one character and an IV of at least three, or
        // they throw ArrayIndexOutOfBoundsException.
        keyCopy[0] ^= keyMask;
        ivCopy[2] += (char) ivShift;
        int length;
        char[] result = new char[length = payloadChars.length];
        int index = 0;
        int loopPad = 2 % 2;
        while (true) {
            switch (index < length ? 1 : 0) {
                case 0:
                    return new String(result);
                default:
                    {
                        int loopStep = flowSlot + 53;
                        flowSeed = loopStep % 128;
                        switch (loopStep % 2 == 0 ? 0 : 1) {
                            case 0:
                                RoundMixer.mixRound(keyCopy, ivCopy, index);
                                result[index] = (char) ((long) (payloadChars[index] | keyCopy[index * 2 - 3]) + cipherKey);
                                index += 120;
                                continue;
                            default:
                                RoundMixer.mixRound(keyCopy, ivCopy, index);
                                // Each output character is the payload character XOR the key
                                // character at (index + 3) % 4, then XOR cipherKey. Positions 0,
                                // 1, 2, 3, 4 therefore read key characters 3, 0, 1, 2, 3, so the
                                // key needs at least four characters.
                                result[index] = (char) ((long) (payloadChars[index] ^ keyCopy[(index + 3) % 4]) ^ cipherKey);
                                index++;
                                continue;
                        }
                    }
            }
        }
    }

    /**
     * Calls Object.hashCode for this instance, since the class has no explicit superclass.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Refers to {@link UnifiedNativeAdView} directly.
     */
    static final class NativeAdClassResolver extends AdClassResolver {

        private NativeAdClassResolver() {
        }

        @Override
        final Class loadAdClass() {
            // Returns the class literal. If the ads SDK is absent at run time, resolving it raises
            // an Error, which isLoadable catches and reports as false.
            return UnifiedNativeAdView.class;
        }

        /**
         * The byte parameter only separates this package-visible constructor from the private
         * no-argument one it delegates to, so create can build instances from outside the nested
         * class.
         */
        NativeAdClassResolver(byte b) {
            this();
        }
    }

    /**
     * Looks the ad view class up by its encoded name.
     */
    static final class ReflectiveAdClassResolver extends AdClassResolver {

        /**
         * Subtracted from every rebuilt character in decodeText after the offset argument has been
         * added.
         */
        private static int charOffset = 73;
        private static int branchSlot = 0;
        private static int branchSeed = 1;

        private ReflectiveAdClassResolver() {
        }

        @Override
        final Class loadAdClass() throws ClassNotFoundException {
            int pad = 2 % 2;
            int step = branchSeed + 67;
            branchSlot = step % 128;
            Class adClass;
            switch (step % 2 != 0 ? 89 : 59) {
                case 59:
                    adClass = Class.forName(decodeText(170, 54, true, 40,
                            "")
                            .intern());
                    break;
                default:
                    adClass = Class.forName(decodeText(31254, 85, true, 111,
                            "")
                            .intern());
                    break;
            }
            return adClass;
        }

        ReflectiveAdClassResolver(byte b) {
            this();
        }

        /**
         * Builds a string of exactly length characters. Character i becomes offset + text[i] -
         * charOffset. The array is then rotated left by rotation places when rotation is positive,
         * and finally reversed when reverse is true. For example, with offset 2 and the initial
         * charOffset 73, a text character of value 120 gives 120 + 2 - 73 = 49.
         */
        private static String decodeText(int offset, int length, boolean reverse, int rotation, String text) {
            Object source = text;
            int pad = 2 % 2;
            switch (source != null ? 1 : 0) {
                case 0:
                    break;
                default:
                    {
                        int step = branchSlot + 99;
                        branchSeed = step % 128;
                        if (step % 2 == 0) {
                            source = ((String) source).toCharArray();
                            int trap = ((Object[]) null).length;
                            break;
                        }
                        source = ((String) source).toCharArray();
                        break;
                    }
            }
            char[] chars = (char[]) source;
            // An empty text returns early. Otherwise text must hold at least length characters,
            // because the loop reads text[index] for every index below length.
            if (chars.length == 0) return "";
            char[] decoded = new char[length];
            int index = 0;
            while (index < length) {
                int loopStep = branchSlot + 31;
                branchSeed = loopStep % 128;
                if (loopStep % 2 == 0) {
                }
                decoded[index] = (char) (offset + chars[index]);
                decoded[index] -= charOffset;
                index++;
                int loopPad = 2 % 2;
            }
            if (rotation > 0) {
                int rotateStep = branchSlot + 71;
                branchSeed = rotateStep % 128;
                switch (rotateStep % 2 == 0 ? 68 : 46) {
                    case 46:
                        {
                            // Left rotation through a copy: with length 5 and rotation 2, "abcde"
                            // becomes "cdeab", the first two characters moving to the end.
                            // rotation must not exceed length, or the copies fail with an index
                            // exception.
                            char[] copy = new char[length];
                            System.arraycopy(decoded, 0, copy, 0, length);
                            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
                            break;
                        }
                    default:
                        {
                            char[] copy = new char[length];
                            System.arraycopy(decoded, 1, copy, 1, length);
                            System.arraycopy(copy, 1, decoded, length - rotation, rotation);
                            System.arraycopy(copy, rotation, decoded, 1, length * rotation);
                            break;
                        }
                }
            }
            // Reversal runs after rotation, so in the example above a true reverse turns "cdeab"
            // into "baedc".
            switch (reverse ? 50 : 17) {
                case 50:
                    {
                        char[] reversed = new char[length];
                        int reversePad = 2 % 2;
                        for (int i = 0; i < length; i++) {
                            reversed[i] = decoded[length - i - 1];
                        }
                        decoded = reversed;
                        break;
                    }
                default:
                    break;
            }
            return new String(decoded);
        }
    }
}
