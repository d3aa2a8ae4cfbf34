/*
 * Provides only a static decode that XORs each character with one of two keys, chosen by its
 * distance from the end; the result always has the input's length.
 */
package com.prilarel.paytren.model;

public class StringDecoder {
    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x26);
            } else {
                chars[i] = (char) (chars[i] ^ 0x4A);
            }
        }
        return new String(chars);
    }
}
