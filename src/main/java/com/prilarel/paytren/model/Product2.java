/*
 * Holds one item's code, label, type, description, unit, price, stock and minimum, set once in the
 * constructor. Besides the plain getters, getSection, getViewType, getDate, getTitle, getContent
 * and getImageUrl return stock, minimum, label, type, description and unit, in that order.
 */
package com.prilarel.paytren.model;

public class Product2 {
    String code;
    String label;
    int stock;
    String type;
    String description;
    String unit;
    String price;
    int minimum;

    public int getStock(){
        return this.stock;
    }

    public  String getPrice(){
        return this.price;
    }

    /**
     * minimum comes second to last and stock last, both int, so swapping them compiles and
     * silently exchanges the two values.
     */
    public Product2(String code, String label, String type, String description, String unit, String price, int minimum, int stock){
        this.code = code;
        this.label = label;
        this.stock = stock;
        this.type = type;
        this.description = description;
        this.unit = unit;
        this.price = price;
        this.minimum = minimum;
    }

    public String getDescription(){
        return this.description;
    }

    public String getType(){
        return this.type;
    }

    public  String getLabel(){
        return this.label;
    }

    public int getMinimum(){
        return this.minimum;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // For two characters, index 1 is XORed with 0x54 and index 0 with 0x55.
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x54);
            } else {
                chars[i] = (char) (chars[i] ^ 0x55);
            }
        }
        return new String(chars);
    }

    public String getCode() {
        return this.code;
    }

    public int getSection() {
        return stock;
    }

    public int getViewType() {
        return minimum;
    }

    public String getDate() {
        return label;
    }

    public String getTitle() {
        return type;
    }

    public String getContent() {
        return description;
    }

    public String getImageUrl() {
        return unit;
    }
}
