/*
 * Immutable record of seven strings (code, title, price, quantity, currency, note, status), set
 * only in the constructor and each exposed through its own getter. Price and quantity stay as
 * text, so any arithmetic needs parsing by the caller. decode is an unrelated static helper on the
 * same class.
 */
package com.prilarel.paytren.model;

public class ItemRecord {

    String code;
    String title,price;
    String quantity,currency,note,status;

    public ItemRecord(String code, String title, String price, String quantity, String currency, String note, String status) {
        this.code = code;
        this.title = title;
        this.price = price;
        this.quantity = quantity;
        this.currency = currency;
        this.note = note;
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getNote() {
        return note;
    }

    public String getQuantity() {
        return quantity;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        StringBuilder sb = new StringBuilder();
        // Empty input gives ""; null throws NullPointerException.
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // The key parity is counted from the end, so the key a given character gets depends on
            // the total length. For length 2, position 1 takes the first key and position 0 the
            // second.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 28));
            }else{
                sb.append((char)(arr[idx] ^ 92));
            }
        }

        return sb.toString();

    }
}
