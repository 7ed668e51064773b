/*
 * Runs one Blowfish-style block: four chars are packed into two 32-bit halves and pass through 16
 * Feistel rounds driven by P and the shared CipherTables S-boxes.
 */
package com.dralatec.traceback.integrations.admob;

public final class BlockCipher {

    private static final int NBR_ROUNDS = 16;

    public static int[] encryptBlock(char[] in_chars, int[] P, boolean encrypt) {
        int xl, xr, tmp;

        // Each char holds at most 16 bits, so shifting one left by 16 and adding the next fills a
        // full int with no overlap, e.g. {0x0001, 0x0002} gives 0x00010002.
        xl = (in_chars[0] << 16) + in_chars[1];
        xr = (in_chars[2] << 16) + in_chars[3];

        // Decryption runs the same rounds with P reversed in place. The second reversal restores
        // the caller's array, and P must hold at least 18 entries.
        if (!encrypt)
            reverseKey(P);

        for (int i = 0; i < NBR_ROUNDS; ++i) {
            xl ^= P[i];
            xr ^= substitute(xl);
            tmp = xl;
            xl = xr;
            xr = tmp;
        }

        xl ^= P[NBR_ROUNDS];
        xr ^= P[NBR_ROUNDS + 1];

        // Swaps the halves on output and writes them back over in_chars, so the input array holds
        // the result.
        int[] xlxr = new int[] {xr, xl};
        in_chars[0] = (char) (xlxr[0] >>> 16);
        in_chars[1] = (char) (xlxr[0] & 0xFFFF);
        in_chars[2] = (char) (xlxr[1] >>> 16);
        in_chars[3] = (char) (xlxr[1] & 0xFFFF);

        if (!encrypt)
            reverseKey(P);

        return xlxr;
    }

    private static void reverseKey(int[] P) {
        for (int i = 0; i < (P.length / 2); i++) {
            int temp = P[i];
            P[i] = P[P.length - i - 1];
            P[(P.length - i) - 1] = temp;
        }
    }

    private static int substitute(int x) {
        CipherTables tables = CipherTables.instance;

        // Combines the four bytes of x through the four S-boxes as ((S0 + S1) XOR S2) + S3, with
        // int overflow wrapping.
        return (
                (
                        ((tables.sBoxes[0][x >>> 24] + tables.sBoxes[1][(x >>> 16) & 0xFF]) ^
                        tables.sBoxes[2][(x >>> 8) & 0xFF]) +
                        tables.sBoxes[3][x & 0xFF]
                )
        );
    }

}
