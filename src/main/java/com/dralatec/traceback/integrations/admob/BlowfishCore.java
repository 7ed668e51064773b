/*
 * Runs a Blowfish-style Feistel network over two 32-bit halves for a caller-chosen round count and
 * writes the result into out_xlxr. For decryption P is reversed in place and then restored before
 * return.
 */
package com.dralatec.traceback.integrations.admob;

public final class BlowfishCore {

    public static void process(int xl, int xr, boolean encrypt, int nrounds, int[] P, int[][] S, int[] out_xlxr) {
        if (!encrypt)
            reverseKey(P);

        for (int r = 0; r < nrounds; r++) {
            xl ^= P[r];

            xr ^= ((S[0][xl >>> 24] + S[1][(xl >>> 16) & 0xFF]) ^ S[2][(xl >>> 8) & 0xFF]) + S[3][xl & 0xFF];

            int tmp = xl;
            xl = xr;
            xr = tmp;
        }

        // Undoes the swap from the last round before the final whitening, which uses the last two
        // P entries whatever the round count.
        int temp = xl;
        xl = xr;
        xr = temp;

        xr ^= P[P.length - 2];
        xl ^= P[P.length - 1];

        if (!encrypt)
            reverseKey(P);

        out_xlxr[0] = xl;
        out_xlxr[1] = xr;
    }

    private static void reverseKey(int[] P) {
        for (int i = 0; i < (P.length / 2); i++) {
            int temp = P[i];
            P[i] = P[P.length - i - 1];
            P[(P.length - i) - 1] = temp;
        }
    }

}
