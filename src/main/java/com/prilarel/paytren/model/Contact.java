/*
 * Stores one contact's name, address, phone and email, fixed at construction and read through
 * getters. A static decode helper XORs strings without using these fields.
 */
package com.prilarel.paytren.model;

public class Contact {
    String address;
    String email;
    String name;
    String phone;

    /**
     * Arguments come as name, address, phone, email, unlike the field declaration order; all are
     * String, so a swapped call still compiles.
     */
    public Contact(String name, String address, String phone, String email) {
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.email = email;
    }
	public String getAddress(){
        return this.address;
    }
    public String getEmail(){
        return this.email;
    }
    public String getPhone(){
        return this.phone;
    }
    public String getName(){
        return this.name;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x05);
            } else {
                chars[i] = (char) (chars[i] ^ 0x2D);
            }
        }
        return new String(chars);
    }
}
