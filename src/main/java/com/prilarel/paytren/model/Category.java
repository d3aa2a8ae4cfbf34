/*
 * Holds five strings fixed at construction. Besides getTitle, getNote, getCategoryName and
 * getLabel, the getters getVaNumber, getDate, getNominal and getStatus return the code, label,
 * categoryName and title fields, so two accessors read the same value in several cases.
 */
package com.prilarel.paytren.model;

public class Category {
    String code;
    String label;
    String categoryName;
    String title;
    String note;

    public String getTitle(){
        return this.title;
    }

    /**
     * The name argument is stored in categoryName, and the order is code, label, name, title,
     * note.
     */
    public Category(String code, String label, String name, String title, String note){
        this.code = code;
        this.label = label;
        this.categoryName = name;
        this.title = title;
        this.note = note;
    }
	public String getNote(){
        return this.note;
    }
    public String getCategoryName(){
        return this.categoryName;
    }
    public String getLabel(){
        return this.label;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x48);
            } else {
                chars[i] = (char) (chars[i] ^ 0x49);
            }
        }
        return new String(chars);
    }

    /**
     * This is the only accessor for the code field.
     */
    public String getVaNumber() {
        return code;
    }

    public String getDate() {
        return label;
    }

    public String getNominal() {
        return categoryName;
    }

    /**
     * Returns the same field as getTitle.
     */
    public String getStatus() {
        return title;
    }
}
