/*
 * Updates one slot of in_data and one of keys in a four-slot rotation chosen by round.
 */
package com.dralatec.traceback.integrations.admob;

public final class RoundMixer {

    public static void mixRound(char[] in_data, char[] keys, int round) {
        // Ints cannot overflow here: 65535 × 32718 + 65535 = 2,144,239,665, which is below the int
        // maximum.
        char mod = (char) ((in_data[round % 4] * 32718 + keys[(round + 2) % 4]) % 65535);
        // Reads in_data[(round+3)%4] before the next line overwrites it. Round 0 reads in_data[0]
        // and keys[2], and writes keys[3] and in_data[3].
        keys[(round + 3) % 4] = (char) ((in_data[(round + 3) % 4] * 32718 + keys[(round + 2) % 4]) / 65535);

        in_data[(round + 3) % 4] = mod;
    }

}
