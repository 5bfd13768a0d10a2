/*
 * Converts between byte arrays and Base64 text with Android's Base64 and NO_WRAP, so encoded
 * output contains no line breaks.
 */
package com.vellalia.sdk.abroad.utils;

import android.util.Base64;

public class Base64Util {

    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    /**
     * byte[] 转base64
     */
    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
