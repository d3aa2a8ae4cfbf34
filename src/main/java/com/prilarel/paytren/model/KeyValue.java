/*
 * Pairs a key string with a value string, both fixed at construction.
 */
package com.prilarel.paytren.model;

public class KeyValue{
    String key;
    String value;

    public KeyValue(String key, String value){
        this.key = key;
        this.value = value;
    }
    /**
     * Delegates to Object.equals, so two pairs are equal only when they are the same instance.
     * Matching keys and values do not make them equal, and the inherited hashCode stays consistent
     * with this.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public String getKey(){
        return this.key;
    }

    public String getValue(){
        return this.value;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x22);
            } else {
                chars[i] = (char) (chars[i] ^ 0x1A);
            }
        }
        return new String(chars);
    }
}
