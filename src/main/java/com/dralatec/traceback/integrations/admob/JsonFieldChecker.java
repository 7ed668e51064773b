package com.dralatec.traceback.integrations.admob;

import android.text.TextUtils;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * This is a field checker for JSONObjects in the native ad objects.
 * Returns true if the field is a JSONObject & the value contains a
 * non-empty value under a certain key
 */
@SuppressWarnings("all")
final class JsonFieldChecker implements ObjectFieldChecker {
    private NativeAdIntegration owner;

    JsonFieldChecker(NativeAdIntegration owner) {
        this.owner = owner;
    }

    /**
     * Checks if the Object is a JSONObject with a non-empty value under the expected key
     *
     * @param field the field to check
     * @return true if it is a non-null JSONObject with a non-empty value under the expected key
     */
    @Override
    public final boolean check(ObjectField field) {
        switch (field.getField().getType().equals(JSONObject.class) ? 0 : 1) {
            case 0:
                switch (field.getValue() != null ? 0 : 1) {
                    case 0:
                        switch (!TextUtils.isEmpty(((JSONObject) field.getValue()).optString(decrypt(127,
                                null, null, "").intern())) ? 0 : 1) {
                            case 0:
                                return true;
                        }
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decrypt(int len, String seed, int[] order, String cipherText) {
        byte[] cipherTextAsBytes = cipherText != null ? cipherText.getBytes(Charset.forName
                ("ISO-8859-1")) : null;
        char[] seedAsChars = seed != null ? seed.toCharArray() : null;
        int[] keys = order;
        byte[] obfuscated = cipherTextAsBytes;
        char[] table = new char[]{};
        boolean flipped = true;
        int offset = 120;
        boolean useKeys = true;

        if (useKeys) {
            char[] deobfuscated = new char[obfuscated.length];
            for (int i = 0; i < deobfuscated.length; i++) {
                deobfuscated[i] = (char) (table[obfuscated[obfuscated.length - 1 - i] + len] -
                        offset);
            }
            return new String(deobfuscated);
        }

        switch (flipped ? 1 : 0) {
            case 0:
                int deCharLen = keys.length;
                char[] deCharArr = new char[deCharLen];
                for (int i = 0; i < deCharLen; i++) {
                    deCharArr[i] = (char) (table[keys[keys.length - 1 - i] - len] - offset);
                }
                return new String(deCharArr);
        }

        char[] deCharArr = new char[seedAsChars.length];

        for (int i = 0; i < deCharArr.length; i++) {
            deCharArr[i] = (char) (table[seedAsChars[seedAsChars.length - 1 - i] - len] - offset);
        }

        return new String(deCharArr);
    }
}
