package com.prilarel.paytren.adapter;

public class XorStrings {
	/**
	 * Decodes a string by XOR-ing its characters from the end, alternately with 0x13 and 0x70.
	 */
	public static String decode(String encryptedString) {
		String out = "";
		char[] chars = new char[encryptedString.length()];

		for(int i=chars.length-1;i>=0;i--){
			chars[i] = (char) (encryptedString.charAt(i) ^ (0x13));
			i--;
			if (i < 0) {
				break;
			}
			chars[i] = (char) (encryptedString.charAt(i) ^ (0x70));
		}

		out = new String(chars);
		return out;
	}

}
