/*
 * Gson target for one loyalty program. Field names must match the JSON keys.
 * DIMOService.parseJSONLoyaltyList builds one object per array item and sets rawJSON itself.
 */
package com.mivivel.PayByQR.model;

import java.util.List;

/** One loyalty program of the list (Gson); rawJSON is the item's own JSON text. */
public class LoyaltyListResponse {

    /** An outlet where the program holds. */
    public static class Membership {
        public String memberBrandName;
        public String address1;
        public String city;
    }

    /** The user's standing in the program. */
    public static class FidelitizInfo {
        public int balance;
        public Object[] coupons;
    }

    /**
     * "PERMANENT_PERCENTAGE_DISCOUNT" makes PromoListAdapter show discountAmount as a percentage;
     * any other value shows the points label.
     */
    public String loyaltyProgramType;
    public String label;
    public String expenseType;
    public String rewardType;
    /**
     * PromoListAdapter hands this text to PromoDetailActivity when the row is tapped.
     */
    public String rawJSON;
    public int amountPerPoint;
    public int discountAmount;
    public int pointPerExpense;
    public int pointAmountForCoupon;
    public int maxRedeem;
    public int minTransAmountForDiscount;
    public int maxDiscountAmount;
    /**
     * Milliseconds since the epoch; PromoListAdapter shows startDate and endDate as days.
     */
    public long startDate;
    public long endDate;
    public boolean isMaxRedeemDaily;
    /** The logo image's bytes. */
    public List<Integer> logo;
    public Membership[] membership;
    public FidelitizInfo fidelitizInfo;
}
