/*
 * Pairs a product's code, name, price text and unit with an int quantity and a separate count. The
 * count starts at zero and is the only field changed after construction, through setCount.
 * getCode, getName, getCity, getCategory and getItemType return productCode, productName, price,
 * unit and quantity.
 */
package com.prilarel.paytren.model;

public class ProductQuantity {
    String productCode;
    String productName;
    String price;
    String unit;
    int quantity;
    int count;

    public ProductQuantity(String code, String name, String price, String unit, int quantity){
        this.productCode = code;
        this.productName = name;
        this.price = price;
        this.unit = unit;
        this.quantity = quantity;
        this.count = 0;
    }

    /**
     * Leaves quantity at its default of 0, so getQuantity and getItemType return 0 for items built
     * here.
     */
    public ProductQuantity(String code, String name, String price, String unit){
        this.productCode = code;
        this.productName = name;
        this.price = price;
        this.unit = unit;
        this.count = 0;
    }

    public String getPrice(){
        return this.price;
    }

    public String getProductName(){
        return this.productName;
    }

    /**
     * No range check is made: any int, including a negative one, is stored as given.
     */
    public void setCount(int n){
        this.count = n;
    }

    public int getQuantity(){
        return this.quantity;
    }

    public int getCount(){
        return this.count;
    }

    public String getUnit(){
        return this.unit;
    }

    public String getProductCode(){
        return this.productCode;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The last character always gets 0x17, and the character before it gets 0x41.
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x17);
            } else {
                chars[i] = (char) (chars[i] ^ 0x41);
            }
        }
        return new String(chars);
    }

    public String getCode() {
        return productCode;
    }

    public String getName() {
        return productName;
    }

    public String getCity() {
        return price;
    }

    public String getCategory() {
        return unit;
    }

    public int getItemType() {
        return quantity;
    }
}
