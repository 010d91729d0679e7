/*
 * Stand-in for the Android licensing library's Base64 (not served by any registry): hands on to
 * the platform's Base64.
 */
package com.google.android.vending.licensing.util;

public class Base64 {
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
