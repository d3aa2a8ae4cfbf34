/*
 * Immutable name, code and type triple with a getter for each, plus a static decode helper that
 * uses no instance state.
 */
package com.prilarel.paytren.model;

public class NamedCodeItem {

    String name, code,type;

    public NamedCodeItem(String name,String code, String type) {
        this.name = name;
        // Assignment order does not matter here; each parameter goes to the field of the same
        // name.
        this.type = type;
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // Empty input gives ""; null throws NullPointerException at toCharArray.
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // For length 2, position 1 takes the first key and position 0 the second.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 51));
            }else{
                sb.append((char)(arr[idx] ^ 56));
            }
        }

        return sb.toString();

    }


}
