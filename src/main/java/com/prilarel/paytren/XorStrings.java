/*
 * XORs each character with 0x4e or 0x39, alternating backward from the last character, which
 * always gets 0x4e, and returns the result as a new string.
 */
package com.prilarel.paytren;

public final class XorStrings
{
	public static String decodeXor(String input) {
        String sOutput = null;
        char cInput[] = input.toCharArray();
        char cOutput[] = new char[cInput.length];

        for (int i = cInput.length - 1; i >= 0; ) {
            cOutput[i] = (char) ((cInput[i--])^0x4e);
            if (i < 0) {
            	break;
            }
            cOutput[i] = (char) ((cInput[i--])^0x39);
        }
        sOutput = new String(cOutput);
        return sOutput;
    }
}
