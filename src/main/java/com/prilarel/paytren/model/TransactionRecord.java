/*
 * Holds one transaction: product code and name, amount, date and time, location, terminal,
 * operator, receipt, description and signature, all set by the constructor. The reference, code
 * and status fields are not constructor arguments and keep their defaults of null, null and 0,
 * which their getters return. The checked flag starts false.
 */
package com.prilarel.paytren.model;

public class TransactionRecord {
    String productCode;
    String productName;
    String amount;
    String date;
    String time;
    String location;
    String terminalId;
    String operator;
    String receipt;
    String description;
    String signature;
    String reference;
    boolean checked;
    String code;
    int status;

    /**
     * Eleven positional String arguments in the order productCode, productName, amount, date,
     * time, location, terminalId, operator, receipt, description, signature; a swapped pair
     * compiles without error.
     */
    public TransactionRecord(String productCode, String productName, String amount, String date, String time, String location, String terminalId, String operator, String receipt, String description, String signature) {
        this.checked = false;
        this.productCode = productCode;
        this.productName = productName;
        this.amount = amount;
        this.date = date;
        this.time = time;
        this.location = location;
        this.terminalId = terminalId;
        this.operator = operator;
        this.receipt = receipt;
        this.description = description;
        this.signature = signature;
    }

    public String getReference() {
        return this.reference;
    }

    public String getDate() {
        return this.date;
    }

    public String getTime() {
        return this.time;
    }

    public String getLocation() {
        return this.location;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getTerminalId() {
        return this.terminalId;
    }

    public String getCode() {
        return this.code;
    }

    public int getStatus() {
        return this.status;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                // With three characters, indices 2 and 0 take 0x5A and index 1 takes 0x0F.
                chars[i] = (char) (chars[i] ^ 0x5A);
            } else {
                chars[i] = (char) (chars[i] ^ 0x0F);
            }
        }
        return new String(chars);
    }
}
