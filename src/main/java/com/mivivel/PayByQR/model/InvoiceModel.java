/*
 * A plain holder for one invoice's details, loyalty deductions and switch data. Callers fill and
 * read the fields directly, with no checks.
 */
package com.mivivel.PayByQR.model;

/** The invoice the user pays; amounts are whole rupiah. */
public class InvoiceModel {
    public String invoiceID;
    public String merchantName;
    public String discountType;
    public String loyaltyProgramName;
    public int originalAmount;
    public int paidAmount;
    public int numberOfCoupons;
    public int amountOfDiscount;
    public int pointsRedeemed;
    public int amountRedeemed;
    public int tipAmount;
    // The payment switch's data for the host's payment request.
    public int traceNo;
    public int batchNo;
    public String terminalID;
    public String msisdn;
    public int adminFee;
    public int merchantFee;
}
