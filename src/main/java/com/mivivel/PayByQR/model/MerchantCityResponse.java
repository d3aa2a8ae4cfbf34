/*
 * Holds one city entry (code, name, selection flag) and parcels it so Android can rebuild a copy
 * through CREATOR.
 */
package com.mivivel.PayByQR.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MerchantCityResponse implements Parcelable {
    public String cityCode;
    public String cityName;
    public boolean isSelected;

    public MerchantCityResponse(){
    }

    /**
     * Field order must match writeToParcel: code, name, then the flag byte.
     */
    private MerchantCityResponse(Parcel in) {
        cityCode = in.readString();
        cityName = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<MerchantCityResponse> CREATOR = new Creator<MerchantCityResponse>() {
        @Override
        public MerchantCityResponse createFromParcel(Parcel in) {
            return new MerchantCityResponse(in);
        }

        // Lets Android allocate a typed array when it unparcels several entries at once.
        @Override
        public MerchantCityResponse[] newArray(int size) {
            return new MerchantCityResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null cityCode or cityName is written as null and read back as null by readString.
        dest.writeString(cityCode);
        dest.writeString(cityName);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
