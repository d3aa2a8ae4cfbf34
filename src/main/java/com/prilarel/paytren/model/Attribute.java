/*
 * Holds five strings describing one attribute. They are set by the five-argument constructor and
 * read back through getters, with no setters. A static decode helper XORs strings and never
 * touches these fields.
 */
package com.prilarel.paytren.model;

public class Attribute {
    String category;
    String name;
    String status;
    String type;
    String value;

    /**
     * Leaves every field null, so each getter returns null for objects built this way.
     */
    public Attribute() {
    }
	public String getType() {
        return type;
    }
    /**
     * Arguments come in the order name, type, category, status, value, which is not the
     * declaration order; all are String, so a swapped call still compiles.
     */
    public Attribute(String name,String type,String category, String status, String value) {
        this.name = name;
        this.type = type;
        this.category = category;
        this.status = status;
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getValue() {
        return value;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // With three characters, indices 2 and 0 take 0x1E and index 1 takes 0x6C, so the last
            // character always takes 0x1E.
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x1E);
            } else {
                chars[i] = (char) (chars[i] ^ 0x6C);
            }
        }
        return new String(chars);
    }
}
