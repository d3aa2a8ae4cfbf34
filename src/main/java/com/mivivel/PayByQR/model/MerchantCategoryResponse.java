/*
 * Holds one category entry (code, description, selection flag) and lets Android rebuild it from a
 * Parcel through CREATOR.
 */
package com.mivivel.PayByQR.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MerchantCategoryResponse implements Parcelable {
    public String mccCode;
    public String mccDescription;
    public boolean isSelected;

    public MerchantCategoryResponse(){
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing either order shifts every
     * later value.
     */
    private MerchantCategoryResponse(Parcel in) {
        mccCode = in.readString();
        mccDescription = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<MerchantCategoryResponse> CREATOR = new Creator<MerchantCategoryResponse>() {
        @Override
        public MerchantCategoryResponse createFromParcel(Parcel in) {
            return new MerchantCategoryResponse(in);
        }

        @Override
        public MerchantCategoryResponse[] newArray(int size) {
            return new MerchantCategoryResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mccCode);
        dest.writeString(mccDescription);
        // The flag travels as one byte, 1 or 0; the constructor treats any nonzero byte as true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
