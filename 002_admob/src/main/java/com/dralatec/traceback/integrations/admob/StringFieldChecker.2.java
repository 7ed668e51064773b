package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/**
 * This is a field checker for Strings in the native ad objects.
 * Returns true if the field is a String and the value begins with
 * a certain prefix
 */
@SuppressWarnings("all")
final class StringFieldChecker implements ObjectFieldChecker {
    private NativeAdIntegration owner;

    StringFieldChecker(NativeAdIntegration owner) {
        this.owner = owner;
    }

    /**
     * Checks if the field is a string starting with the expected prefix
     *
     * @param field the field to check
     * @return true if the field is a non-null string starting with the expected prefix
     */
    public final boolean check(ObjectField field) {
        switch (field.getField().getType().equals(String.class) ? 0 : 1) {
            case 1:
                return false;
        }
        switch (field.getValue() == null ? 1 : 0) {
            case 0:
                switch (((String) field.getValue()).startsWith(decode("").intern()) ? 0 : 1) {
                    case 0:
                        return true;
                }
                break;
        }
        return false;
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String var) {
        char[] chars = var != null ? var.toCharArray() : null;
        char[] arr = CharPermuter.permuteChars(-1587778166441235322L, chars);

        // decode length is 'permuteChars' output's length - 4
        for (int i = 4; i < arr.length; i++) {
            arr[i] = (char) (((int) arr[i]) ^ ((int) arr[i % 4]) ^ ((-1587778166441235322L) * (i - 4)));
        }

        return new String(arr, 4, arr.length - 4);
    }
}
