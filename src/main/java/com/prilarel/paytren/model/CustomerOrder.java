/*
 * Holds one order: an order id, a product id, the customer's name, phone and address, and a note,
 * all set once by the constructor. Getters read them back, and nothing changes an instance after
 * it is built.
 */
package com.prilarel.paytren.model;

public class CustomerOrder {
    String customerAddress;
    String customerName;
    String customerPhone;
    String note;
    String orderId;
    String productId;

    /**
     * Six positional String arguments in the order orderId, productId, customerName,
     * customerPhone, customerAddress, note; the compiler cannot catch two that are swapped.
     */
    public CustomerOrder(String orderId, String productId, String customerName, String customerPhone, String customerAddress, String note){
        this.orderId = orderId;
        this.productId = productId;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.customerAddress = customerAddress;
        this.note = note;
    }

    public String getCustomerPhone(){
        return this.customerPhone;
    }

    public String getCustomerAddress(){
        return this.customerAddress;
    }

    public String getCustomerName(){
        return this.customerName;
    }

    public String getNote(){
        return this.note;
    }

    public String getProductId(){
        return this.productId;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Even distance from the end selects 0x5A: with four characters, indices 3 and 1 get
            // 0x5A and indices 2 and 0 get 0x74.
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x5A);
            } else {
                chars[i] = (char) (chars[i] ^ 0x74);
            }
        }
        return new String(chars);
    }
}
