/*
 * Accepts an object field only when its declared type is exactly String and its value equals,
 * ignoring case, one of two strings that decryptString builds from fixed arguments. Any other
 * type, or a null value, gives false.
 */
package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class StringFieldChecker implements ObjectFieldChecker {

    private AdMobAdIntegration owner;

    StringFieldChecker(AdMobAdIntegration owner) {
        this.owner = owner;
    }

    @Override
    public boolean check(ObjectField objectField) {
        // Compares the field's declared type, not the class of its current value.
        if (!objectField.getField().getType().equals(String.class)) {
            return false;
        }

        if (objectField.getValue() != null) {
            return ((String)objectField.getValue()).equalsIgnoreCase(decryptString(
                    "", '\0', "\0\0\0\0", -1498447153, ""
            ).intern())
                    || ((String) objectField.getValue()).equalsIgnoreCase(decryptString(
                    "", '\u0616', "\0\0\0\0", -1541633207, ""
            ).intern());
        }

        return false;
    }

    private static char decodeKey = '\u76a1';
    private static String decryptString(String input, char key, String keyPermuted, int addMod, String permutation) {
        {
            char[] inputArr, permutationArr, keyPermutedArr, in_dataArr, keysArr, out_bufferArr;
            permutationArr = (permutation == null) ? null : permutation.toCharArray();
            keyPermutedArr = (keyPermuted == null) ? null : keyPermuted.toCharArray();
            inputArr = (input == null) ? null : input.toCharArray();
            // The output has one char per permutation char, however long the input is.
            int nBlockSize = permutationArr.length;
            // An empty input returns at once, before any rounds run.
            if (inputArr.length == 0) return "";
            in_dataArr = inputArr.clone();
            keysArr = keyPermutedArr.clone();
            in_dataArr[0] ^= key;
            // The sum is cut to 16 bits when stored back in the char, and keyPermuted needs at
            // least three chars.
            keysArr[2] += addMod;
            out_bufferArr = new char[nBlockSize];

            for (int i = 0; i < nBlockSize; i += 1) {
                RoundMixer.mixRound(in_dataArr, keysArr, i);
                // Each output char reads data index (i+3)%4 after round i, so the input must hold
                // at least four chars.
                out_bufferArr[i] = (char) ((permutationArr[i] ^ in_dataArr[(i + 3) % 4]) ^ decodeKey);
            }

            return new String(out_bufferArr);
        }
    }
}
