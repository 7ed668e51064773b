package com.dralatec.traceback.integrations.admob;

/**
 * Substitution tables of {@link BlockCipher}. Hidden data: blank in this copy.
 */
final class CipherTables {

    static final CipherTables instance = new CipherTables();

    final int[][] sBoxes = {{}, {}, {}, {}};
}
