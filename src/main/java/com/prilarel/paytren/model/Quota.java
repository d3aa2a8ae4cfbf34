/*
 * Keeps a named count and limit. The count is fixed at construction, while setLimit may replace
 * the limit later.
 */
package com.prilarel.paytren.model;

public class Quota {
    int count;
    int limit;
    String name;

    public Quota(String name, int count, int limit){
        this.name = name;
        this.count = count;
        this.limit = limit;
    }

    public int getCount(){
        return this.count;
    }
	public int getLimit(){
        return this.limit;
    }
    public String getName(){
        return this.name;
    }
    /**
     * Stores any int unchecked, so a limit below the current count, or a negative limit, is
     * accepted and returned as is by getLimit.
     */
    public void setLimit(int n){
        this.limit = n;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x04);
            } else {
                chars[i] = (char) (chars[i] ^ 0x77);
            }
        }
        return new String(chars);
    }
}
