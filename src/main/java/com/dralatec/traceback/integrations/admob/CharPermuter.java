/*
 * Reorders chars so that positions whose bit is set in permutation fill output slots 0 to 3 and
 * all others fill slot 4 onward.
 */
package com.dralatec.traceback.integrations.admob;

public final class CharPermuter {

    public static char[] permuteChars(long permutation, char[] input) {
        char[] output = new char[input.length];

        int left = 0;
        int right = 4;
        for (int i = 0; i < input.length; i++) {
            // Falls back to the left slots once the right side is full. For length 6 and bits 101,
            // the inputs go to slots 0,4,1,5,2,3.
            if (((permutation >>> i) & 0x1) == 1 && left < 4 || right >= output.length) {
                output[left++] = input[i];
            } else {
                output[right++] = input[i];
            }
        }

        return output;
    }

}
