/*
 * Joins a prefix and a suffix into one string in toString; a separate static decode helper XORs
 * strings.
 */
package com.prilarel.paytren.model;

public class Label {
    private String prefix;
    private String suffix;

    @Override
    public String toString() {
        // The middle piece is whatever Dividers.decode returns, so the separator depends on that
        // class.
        return prefix + Dividers.decode("") + suffix;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x05);
            } else {
                chars[i] = (char) (chars[i] ^ 0x3D);
            }
        }
        return new String(chars);
    }
}
