/*
 * Groups a name, a code and an array of option strings, all set in the constructor and read
 * through getters.
 */
package com.prilarel.paytren.model;

public class MenuItem3 {
    String code;
    String name;
    String[] options;

    public MenuItem3(String name, String code, String[] options){
        this.name = name;
        this.code = code;
        // Stores the caller's array itself, and getOptions hands out that same array, so a change
        // to an element made by any holder is seen by all of them.
        this.options =options;
    }

    public String getName(){
        return this.name;
    }

    public String[] getOptions(){
        return this.options;
    }

    public String getCode(){
        return this.code;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x06);
            } else {
                chars[i] = (char) (chars[i] ^ 0x16);
            }
        }
        return new String(chars);
    }
}
