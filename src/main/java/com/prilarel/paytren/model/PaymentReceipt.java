/*
 * Records one payment receipt: merchant id and name, terminal code, batch and trace numbers,
 * amount, card number, currency, reference number and response code. All are private strings set
 * once in the constructor. With private fields and no setters, an instance cannot change after it
 * is built, and every field has a getter.
 */
package com.prilarel.paytren.model;

public class PaymentReceipt {
    private String amount;
    private String batchNumber;
    private String cardNumber;
    private String currency;
    private String merchantId;
    private String merchantName;
    private String referenceNumber;
    private String responseCode;
    private String terminalCode;
    private String traceNumber;

    public String getBatchNumber(){
        return this.batchNumber;
    }
    /**
     * Argument order is merchantId, merchantName, terminalCode, batchNumber, traceNumber, amount,
     * cardNumber, currency, referenceNumber, responseCode, which differs from the declaration
     * order. All ten are String, so a swap compiles without error.
     */
    public PaymentReceipt(String merchantId, String merchantName, String terminalCode, String batchNumber, String traceNumber, String amount, String cardNumber, String currency, String referenceNumber, String responseCode) {
        this.merchantId = merchantId;
        this.merchantName = merchantName;
        this.terminalCode = terminalCode;
        this.batchNumber = batchNumber;
        this.traceNumber = traceNumber;
        this.amount = amount;
        this.cardNumber = cardNumber;
        this.currency = currency;
        this.referenceNumber = referenceNumber;
        this.responseCode = responseCode;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getMerchantName() {
        return this.merchantName;
    }

    public String getResponseCode() {
        return this.responseCode;
    }

    public String getReferenceNumber() {
        return this.referenceNumber;
    }

    public String getMerchantId(){
        return this.merchantId;
    }

    public String getTraceNumber(){
        return this.traceNumber;
    }

    public String getAmount(){
        return this.amount;
    }

    public String getTerminalCode(){
        return this.terminalCode;
    }

    public String getCardNumber(){
        return this.cardNumber;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                // Even distance from the end selects 0x34: in a two-character string, index 1 gets
                // 0x34 and index 0 gets 0x42.
                chars[i] = (char) (chars[i] ^ 0x34);
            } else {
                chars[i] = (char) (chars[i] ^ 0x42);
            }
        }
        return new String(chars);
    }
}
