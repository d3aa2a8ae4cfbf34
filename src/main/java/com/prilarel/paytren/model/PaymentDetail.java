/*
 * Holds one payment transaction. Most fields are strings: ids, product, customer, amount, fee,
 * total, reference, branch, notes, method, status, timestamps and receipt number. Beside them sit
 * a numeric balance and printed and synced flags. An instance can be built whole through the
 * twenty-argument constructor, or built empty and filled through setters; most fields have both a
 * getter and a setter. Amounts other than balance are kept as text, so any arithmetic on them
 * needs parsing by the caller.
 */
package com.prilarel.paytren.model;

public class PaymentDetail {
    String amountText;
    String branch;
    String createdAt;
    String customerId;
    String customerName;
    String customerPhone;
    String fee;
    String merchantCode;
    String notes;
    String paymentMethod;
    String productCode;
    String productName;
    String reference;
    String status;
    String terminalId;
    String total;
    String transactionId;
    String updatedAt;
    /**
     * printed and synced are not constructor arguments, so they start false under both
     * constructors and change only through their setters.
     */
    boolean printed;
    boolean synced;
    /**
     * serialNumber is likewise absent from the constructor and starts null until setSerialNumber
     * is called.
     */
    String serialNumber;
    /**
     * balance is the only numeric amount, and the full constructor takes it as the last argument,
     * after receiptNumber.
     */
    double balance;
    String receiptNumber;

    public String getAmountText() {
        return amountText;
    }

    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Twenty positional arguments, nineteen of them String, so the compiler cannot catch two
     * swapped strings. The order is transactionId, merchantCode, terminalId, productCode,
     * productName, customerId, customerName, customerPhone, amount, fee, total, reference,
     * location, notes, paymentMethod, status, createdAt, updatedAt, receiptNumber, balance. The
     * amount argument is stored in amountText and location in branch.
     */
    public PaymentDetail(String transactionId, String merchantCode, String terminalId, String productCode, String productName, String customerId, String customerName, String customerPhone, String amount, String fee, String total, String reference, String location, String notes, String paymentMethod, String status, String createdAt, String updatedAt, String receiptNumber, double balance) {
        this.amountText = amount;
        this.branch = location;
        this.createdAt = createdAt;
        this.customerId = customerId;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.fee = fee;
        this.merchantCode = merchantCode;
        this.notes = notes;
        this.paymentMethod = paymentMethod;
        this.productCode = productCode;
        this.productName = productName;
        this.reference = reference;
        this.status = status;
        this.terminalId = terminalId;
        this.total = total;
        this.transactionId = transactionId;
        this.updatedAt = updatedAt;
        this.receiptNumber = receiptNumber;
        this.balance = balance;
    }

    public String getMerchantCode() {
        return this.merchantCode;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getReference() {
        return reference;
    }

    public String getBranch() {
        return branch;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getFee() {
        return fee;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * Leaves every String null, balance at 0.0 and both flags false, so callers fill in fields
     * through the setters.
     */
    public PaymentDetail(){}

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getTotal() {
        return total;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getBalance() {
        return balance;
    }

    public String getProductName() {
        return productName;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public String getNotes() {
        return notes;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Even distance from the end selects 0x5C: with five characters, indices 4, 2 and 0
            // get 0x5C and indices 3 and 1 get 0x43.
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x5C);
            } else {
                chars[i] = (char) (chars[i] ^ 0x43);
            }
        }
        return new String(chars);
    }
}
