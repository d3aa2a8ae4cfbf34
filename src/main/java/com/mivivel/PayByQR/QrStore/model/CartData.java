/*
 * Holds one merchant's cart as QRStoreDBUtil reads it: QRStoreDBUtil fills the goods list and adds
 * up the total. printLogData writes a summary only in debug mode.
 */
package com.mivivel.PayByQR.QrStore.model;

import android.util.Log;

import com.mivivel.PayByQR.PayByQRProperties;

import java.util.ArrayList;

/** A merchant's cart: its goods and what they cost together. */
public class CartData {
    public ArrayList<GoodsData> carts = new ArrayList<>();
    public String merchantCode;
    public String merchantName;
    public String merchantImage;
    public int totalAmount;

    public void printLogData() {
        if (PayByQRProperties.isDebugMode()) {
            Log.d("SDK_LOG", "Cart of " + merchantCode + " " + merchantName + ": " + carts.size() + " goods, total " + totalAmount);
        }
    }
}
