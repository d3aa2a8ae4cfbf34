/*
 * Carries a payment's loyalty result between activities inside an Intent. writeToParcel flattens
 * the fields, and CREATOR rebuilds them through the private Parcel constructor. ScanQRActivity
 * reads it from the customDialogLoyalty extra and passes it to the host's dialog callback.
 */
package com.mivivel.PayByQR.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The loyalty points or coupons a payment earned, for a custom result dialog. */
public class LoyaltyModel implements Parcelable {
    public String loyaltyProgramLabel;
    public String rewardType;
    public int pointsGenerated;
    public int pointsBalance;
    public int couponsGenerated;
    public int couponsBalance;
    public int pointAmountForCoupon;
    public int couponValue;

    /**
     * The empty constructor lets callers fill the public fields one by one.
     */
    public LoyaltyModel() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: two strings, then six ints.
     * Changing either side alone shifts every value after the change.
     */
    private LoyaltyModel(Parcel in) {
        loyaltyProgramLabel = in.readString();
        rewardType = in.readString();
        pointsGenerated = in.readInt();
        pointsBalance = in.readInt();
        couponsGenerated = in.readInt();
        couponsBalance = in.readInt();
        pointAmountForCoupon = in.readInt();
        couponValue = in.readInt();
    }

    /**
     * Android finds this through its required name, CREATOR, when it unparcels the extra.
     */
    public static final Creator<LoyaltyModel> CREATOR = new Creator<LoyaltyModel>() {
        @Override
        public LoyaltyModel createFromParcel(Parcel in) {
            return new LoyaltyModel(in);
        }

        @Override
        public LoyaltyModel[] newArray(int size) {
            return new LoyaltyModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loyaltyProgramLabel);
        dest.writeString(rewardType);
        dest.writeInt(pointsGenerated);
        dest.writeInt(pointsBalance);
        dest.writeInt(couponsGenerated);
        dest.writeInt(couponsBalance);
        dest.writeInt(pointAmountForCoupon);
        dest.writeInt(couponValue);
    }
}
