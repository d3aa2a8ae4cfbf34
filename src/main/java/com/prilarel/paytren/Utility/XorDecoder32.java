package com.prilarel.paytren.Utility;

/**
 * Decodes a string by XOR-ing its characters, from the end, alternately with 0x32 and 0x09.
 */
public class XorDecoder32 {

    /**
     * @param encoded the encoded string
     * @return the decoded string
     */
    public static String decode(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];

        for (int i = length - 1; i >= 0; i--) {
            char current = encoded.charAt(i);
            chars[i--] = (char) (current ^ 0x32);
            if (i < 0) {
                break;
            }
            char next = encoded.charAt(i);
            chars[i] = (char) (next ^ 0x9);
        }
        return new String(chars);
    }

}
