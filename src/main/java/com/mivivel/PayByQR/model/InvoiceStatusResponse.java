/*
 * Gson target for the invoice status answer. Gson fills fields by matching JSON names, so renaming
 * a field breaks parsing. rawJSON is never in the JSON; DIMOService.parseJSONInvoiceStatus sets it
 * after parsing.
 */
package com.mivivel.PayByQR.model;

import java.util.List;

/** An invoice's status (Gson): "PAID" or "PAID_AND_CHECKED" once paid; rawJSON is the reply's text. */
public class InvoiceStatusResponse {

    /** The loyalty program the payment earned in. */
    public static class FidelitizInfo {
        public String loyaltyProgramLabel;
        public String rewardType;
        public String expenseType;
        public int pointsBalance;
        public int pointsGenerated;
        public int pointAmountForCoupon;
        public int couponsBalance;
        public int couponsGenerated;
        public int couponValue;
        public int amountPerPoint;
        public int pointPerExpense;
        public int maxRedeem;
        public long startDate;
        public long endDate;
        public boolean isMaxRedeemDaily;
        /**
         * Same number-per-byte form as LoyaltyListResponse.logo, which DIMOUtils.decodeLogo reads.
         */
        public List<Integer> logo;
        public LoyaltyListResponse.Membership[] membership;
    }

    public String status;
    public String rawJSON;
    public FidelitizInfo fidelitizInfo;
}
