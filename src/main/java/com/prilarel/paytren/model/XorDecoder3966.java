package com.prilarel.paytren.model;

public class XorDecoder3966 {

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        char[] arr = s.toCharArray();

        // Each input char yields exactly one output char, so decoding never changes the length.
        for(int idx = 0; idx < arr.length; idx++){
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 57));
            }else{
                sb.append((char)(arr[idx] ^ 102));
            }
        }

        return sb.toString();

    }
}
