package com.prilarel.paytren.gcm;

public class StringXorDecoder {
	
	/**
	 * Decodes a string by XOR-ing its characters from the end, alternately with 0x73 and 0x4B.
	 */
	public static String decode(String s) {
		int i = s.length();
		char ac[] = new char[i];
		i--;
		for (; i >= 0; i--) {
			ac[i] = (char) (s.charAt(i) ^ 0x73);
			i--;
			if (i < 0) {
				break;
			}
			ac[i] = (char) (s.charAt(i) ^ 0x4B);
		}

		return new String(ac);
	}
	
}
