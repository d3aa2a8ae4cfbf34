/*
 * Keeps one record's code, title, description, reference, quantity and type code, all fixed at
 * construction. A status and a processed flag can change afterwards through their setters. The
 * constructor derives a display label from the type code once, and since typeCode has no setter
 * the label cannot drift from it.
 */
package com.prilarel.paytren.model;

public class Invoice {
    String code;
    String title;
    String description;
    String status;
    String reference;
    int quantity;
    String typeCode;
    String typeLabel;
    private boolean processed;

    public String getTitle(){
        return this.title;
    }

    public Invoice(String code, String title, String description, String status, String reference, int quantity, String type) {
        this.code = code;
        this.title = title;
        this.description = description;
        this.status = status;
        this.reference = reference;
        this.quantity = quantity;
        this.typeCode = type;
        // Ignoring case makes no difference for these digit codes. For example, "2" gives "Upgrade
        // KP", "3" gives "Lisensi", and "4", "0" or "" all fall through to "Upgrade Lisensi". A
        // null type throws NullPointerException here, before the label is set.
        if(type.equalsIgnoreCase("1")){
            this.typeLabel = "";
        }else if(type.equalsIgnoreCase("2")){
            this.typeLabel = "Upgrade KP";
        }else if(type.equalsIgnoreCase("3")){
            this.typeLabel = "Lisensi";
        }else{
            this.typeLabel = "Upgrade Lisensi";
        }
        // Every new invoice starts unprocessed, and only setProcessed changes that.
        this.processed = false;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getDescription(){
        return this.description;
    }

    public String getTypeCode(){
        return this.typeCode;
    }

    public int getQuantity(){
        return this.quantity;
    }

    public String getStatus() {
        return this.status;
    }

    public String getReference() {
        return this.reference;
    }

    public boolean getProcessed() {
        return this.processed;
    }

    public void setProcessed(boolean value) {
        this.processed = value;
    }

    public  String getCode() {
        return this.code;
    }

    public String getTypeLabel(){
        return this.typeLabel;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x31);
            } else {
                chars[i] = (char) (chars[i] ^ 0x2F);
            }
        }
        return new String(chars);
    }
}
