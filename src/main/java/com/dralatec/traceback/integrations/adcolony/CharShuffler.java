package com.dralatec.traceback.integrations.adcolony;

public final class CharShuffler {
    /**
     * Moves the chars whose bit is set in shuffleValue into the first four slots
     * and the rest after them, in order.
     */
    public static char[] shuffle(long shuffleValue, char[] buffer) {
        // Front slots 0 to 3 take at most four chars; the rest fill from index 4. Example: value
        // 0b101 with "abcde" puts a,c first, giving "acbde" plus one unused front slot.
        int g = 0;
        int r = 4;
        char[] w = new char[buffer.length];

        for (int i=0; i<buffer.length; i++) {
            // Once every slot from index 4 on is filled (r >= w.length), remaining chars go to the
            // front even if their bit is clear, so no write runs past the array.
            if ((((shuffleValue >>> i) & 0x0001) == 0x0001) && g < 4 || (r >= w.length)) {
                w[g] = buffer[i];
                g++;
            } else {
                w[r] = buffer[i];
                r++;
            }
        }

        return w;
    }
}
