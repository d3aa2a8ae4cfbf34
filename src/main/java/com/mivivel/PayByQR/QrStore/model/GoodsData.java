/*
 * Holds one cart row as QRStoreDBUtil reads it. A piece costs price minus discountAmount, and
 * printLogData logs the row only in debug mode.
 */
package com.mivivel.PayByQR.QrStore.model;

import android.util.Log;

import com.mivivel.PayByQR.PayByQRProperties;

/** One goods item in a merchant's cart; price and discount per piece. */
public class GoodsData {
    public String goodsID;
    public String merchantCode;
    public String goodsName;
    public String description;
    public String image_url;
    public float price;
    public float discountAmount;
    public int qtyInCart;

    public void printLogData() {
        if (PayByQRProperties.isDebugMode()) {
            Log.d("SDK_LOG", "Goods " + goodsID + " " + goodsName + ": " + qtyInCart + " x " + price + " - " + discountAmount);
        }
    }
}
