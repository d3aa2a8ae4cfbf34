/*
 * Plain data holder for one store's fields, including its distance, with no parceling or logic.
 */
package com.mivivel.PayByQR.model;

public class MerchantListResponse {
    public int storeCode;
    public String mccCode;
    public String mccName;
    public String storeName;
    public String address;
    public double distance;
    public String brandName;
    public String logo;
}
