/*
 * Holds a record of strings set once in the constructor and read through two sets of names:
 * getCode, getLabel, getKind and getAmount, and also getTitle, getBuyerPhone, getBuyDate and
 * getPrice, which return code, label, kind and amount. decode is a static helper that uses no
 * instance state.
 */
package com.prilarel.paytren.model;

public class CodeAmountRecord {

    String code,label,kind;
    String note,amount;

    public CodeAmountRecord(String code, String label, String kind, String amount){
        this.code=code;
        this.label=label;
        this.kind=kind;
        this.note=note;
        this.amount=amount;
    }

    public String getCode() {
        return code;
    }

    public String getAmount() {
        return amount;
    }

    public String getKind() {
        return kind;
    }

    public String getLabel() {
        return label;
    }

    // XOR-decodes s with two alternating keys; the first key applies to the last character
    public static String decode(String s){
        // An empty string gives an empty result; a null string throws NullPointerException at
        // toCharArray.
        StringBuilder sb = new StringBuilder();
        char[] arr = s.toCharArray();

        for(int idx = 0; idx < arr.length; idx++){
            // The key depends on the distance from the end. With length 4, positions 3 and 1 take
            // the first key and 0 and 2 the second. Because XOR undoes itself, decoding the output
            // again returns the input.
            if((arr.length - 1 - idx) % 2 == 0){
                sb.append((char)(arr[idx] ^ 71));
            }else{
                sb.append((char)(arr[idx] ^ 81));
            }
        }

        return sb.toString();

    }

    public String getTitle() {
        return code;
    }

    public String getBuyerPhone() {
        return label;
    }

    public String getBuyDate() {
        return kind;
    }

    public String getPrice() {
        return amount;
    }
}
