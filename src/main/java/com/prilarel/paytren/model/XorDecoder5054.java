package com.prilarel.paytren.model;

public class XorDecoder5054 {

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        char[] arr = s.toCharArray();

        // A single-character input uses only key 80, because its one index is also the last.
        for(int idx = 0; idx < arr.length; idx++){
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 80));
            }else{
                sb.append((char)(arr[idx] ^ 84));
            }
        }

        return sb.toString();

    }
}
