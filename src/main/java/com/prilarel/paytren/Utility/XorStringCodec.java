/*
 * Same pairwise XOR walk as PrefsManager.xorString but with 5 and 115: from the last character
 * down, characters alternate XOR 5 and XOR 115, and applying it twice restores the input.
 */
package com.prilarel.paytren.Utility;

/**
 * Utilitas XOR sederhana.
 */
public class XorStringCodec {
    public static String xorString(String plain) {
        int i = plain.length();
        char[] tmp = new char[i];
        char c0, c1;
        i--;
        while (i >= 0) {
            c0 = plain.charAt(i);
            tmp[i--] = (char) (c0 ^ 5);
            if (i < 0) {
                break;
            }
            c1 = plain.charAt(i);
            tmp[i--] = (char) (c1 ^ 115);
        }
        return new String(tmp);
    }
}
