package com.prilarel.paytren.model;

public class XorDecoder0558 {
    // XOR-decodes i with two alternating keys; the first key applies to the last character
    public static String decode (String i){
        StringBuilder sb = new StringBuilder();
        char[] temp = i.toCharArray();
        // With two characters, index 0 uses key 88 and index 1 uses key 5.
        for(int a = 0; a < temp.length; a++){
            if((temp.length - 1 - a) % 2 == 0){
                sb.append((char)(temp[a] ^ 5));
            }else{
                sb.append((char)(temp[a] ^ 88));
            }
        }
        return sb.toString();
    }
}
