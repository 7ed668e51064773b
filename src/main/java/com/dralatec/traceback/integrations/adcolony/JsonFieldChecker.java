package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import org.json.JSONObject;

final class JsonFieldChecker implements ObjectFieldChecker {
    private AdColonyAdListener listener;
    private static char[] encodedChars;
    // Counters that steer the opaque branches.
    private static int branchSeed = 0;
    private static int branchStep = 1;

    static {
        encodedChars = new char[]{'\u0094', '\u012a', '\u0129', '\u0129'};
    }

    JsonFieldChecker(AdColonyAdListener listener) {
        this.listener = listener;
    }

    public final boolean check(ObjectField field) {
        int noop = 2 % 2;
        int step = branchStep + 115;
        branchSeed = step % 128;
        switch (step % 2 != 0 ? 1 : 0) {
            case 1:
                {
                    boolean isJson = JSONObject.class.isAssignableFrom(field.getField().getType());
                    int trap = 17 / 0;
                    switch (isJson ? 37 : 94) {
                        case 94:
                            return false;
                        default:
                            break;
                    }
                    break;
                }
            default:
                if (JSONObject.class.isAssignableFrom(field.getField().getType())) {
                    break;
                }
                return false;
        }
        if (field.getValue() != null) {
            int nextStep = branchStep + 31;
            branchSeed = nextStep % 128;
            if (nextStep % 2 != 0) {}
            if (((JSONObject) field.getValue()).has(decode(new int[]{0, 4, 191, 0}, false, "\0\u0001\0\u0001").intern())) {
                int lastStep = branchSeed + 7;
                branchStep = lastStep % 128;
                switch (lastStep % 2 == 0 ? 61 : 6) {
                    case 61:
                        {
                            int trap = 86 / 0;
                            return true;
                        }
                    default:
                        return true;
                }
            }
        }
        return false;
    }

    private static String decode(int[] spec, boolean reverse, String mask) {
        try {
            Object source = mask;
            int noop = 2 % 2;
            switch (source != null ? 1 : 0) {
                case 1:
                    {
                        int step = branchStep + 35;
                        branchSeed = step % 128;
                        if (step % 2 != 0) {}
                        source = ((String) source).getBytes("ISO-8859-1");
                        break;
                    }
                default:
                    break;
            }
            byte[] maskBytes = (byte[]) source;
            int[] params = spec;
            byte[] flags = maskBytes;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = encodedChars;
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            switch (flags != null ? 1 : 0) {
                case 0:
                    break;
                default:
                    {
                        int step = branchStep + 93;
                        branchSeed = step % 128;
                        if (step % 2 != 0) {}
                        char[] buffer = new char[length];
                        char previous = '\0';
                        int filler = 2 % 2;
                        for (int index = 0; index < length; index++) {
                            if (flags[index] == 1) {
                                int inner = branchSeed + 97;
                                branchStep = inner % 128;
                                switch (inner % 2 == 0 ? 1 : 0) {
                                    case 1:
                                        buffer[index] = (char) ((chars[index] + 0) * 0 + previous);
                                        break;
                                    default:
                                        buffer[index] = (char) ((chars[index] << 1) + 1 - previous);
                                        break;
                                }
                                int spare = 2 % 2;
                            } else {
                                buffer[index] = (char) ((chars[index] << 1) - previous);
                            }
                            previous = buffer[index];
                        }
                        chars = buffer;
                        break;
                    }
            }
            switch (rotation > 0 ? 1 : 0) {
                case 0:
                    break;
                default:
                    {
                        int step = branchSeed + 77;
                        branchStep = step % 128;
                        if (step % 2 == 0) {}
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        System.arraycopy(copy, 0, chars, length - rotation, rotation);
                        System.arraycopy(copy, rotation, chars, 0, length - rotation);
                        break;
                    }
            }
            if (reverse) {
                int step = branchSeed + 15;
                branchStep = step % 128;
                if (step % 2 == 0) {}
                char[] reversed = new char[length];
                int index = 0;
                while (true) {
                    switch (index < length ? 0 : 1) {
                        case 0:
                            {
                                int inner = branchSeed + 121;
                                branchStep = inner % 128;
                                if (inner % 2 == 0) {
                                    reversed[index] = chars[length >>> index >> 1];
                                    index += 12;
                                    continue;
                                }
                                reversed[index] = chars[length - index - 1];
                                index++;
                                continue;
                            }
                        default:
                            {
                                chars = reversed;
                                int spare = 2 % 2;
                                break;
                            }
                    }
                    break;
                }
            }
            switch (shift > 0 ? 0 : 1) {
                case 0:
                    {
                        int step = branchStep + 123;
                        branchSeed = step % 128;
                        int index;
                        if (step % 2 != 0) {
                            index = 0;
                        } else {
                            index = 0;
                        }
                        for (; index < length; index++) {
                            chars[index] -= params[2];
                        }
                        break;
                    }
                default:
                    break;
            }
            return new String(chars);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
