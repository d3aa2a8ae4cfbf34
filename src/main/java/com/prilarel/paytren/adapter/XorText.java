/*
 * A reversible character transform: each character is XORed with a fixed constant by its position
 * from the end. Applying it twice gives back the input. decode simply calls xorTransform.
 */
package com.prilarel.paytren.adapter;

public class XorText {

    // XORs characters from the end, alternating between two keys
    public static String xorTransform(String value) {
        char[] chars = new char[value.length()];
        for (int i = chars.length - 1; i >= 0; i--) {
            // The index steps down twice per pass. With length 3, index 2 uses 0x21, index 1 uses
            // 5, and index 0 uses 0x21.
            chars[i] = (char) (value.charAt(i--) ^ 0x21);
            if (i < 0) break;
            chars[i] = (char) (value.charAt(i) ^ 5);
        }
        return new String(chars);
    }

    public static String decode(String value) {
        return xorTransform(value);
    }
}
