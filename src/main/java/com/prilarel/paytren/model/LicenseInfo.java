/*
 * Holds one license: device id, owner, expiry, activation, product and type code, all fixed at
 * construction, plus a label derived from the type code. getId, getName and getTypeId return
 * deviceId, product and licenseType, so getTypeId and getLicenseType read the same field.
 */
package com.prilarel.paytren.model;

public class LicenseInfo {
    String owner;
    String expiry;
    String product;
    String licenseType;
    String licenseLabel;
    String deviceId;
    String activation;

    /**
     * Argument order is deviceId, owner, expiry, activation, product, licenseType, unlike the
     * field order.
     */
    public LicenseInfo(String deviceId, String owner, String expiry, String activation, String product, String licenseType){
        this.deviceId = deviceId;
        this.owner = owner;
        this.expiry = expiry;
        this.activation = activation;
        this.product = product;
        this.licenseType = licenseType;
        // This is the same mapping that Invoice uses: "1" gives an empty label, "2" and "3" get
        // their own labels, and anything else gives "Upgrade Lisensi". A null licenseType throws
        // NullPointerException.
        if(licenseType.equalsIgnoreCase("1")){
            this.licenseLabel = "";
        }else if(licenseType.equalsIgnoreCase("2")){
            this.licenseLabel = "Upgrade KP";
        }else if(licenseType.equalsIgnoreCase("3")){
            this.licenseLabel = "Lisensi";
        }else{
            this.licenseLabel = "Upgrade Lisensi";
        }
    }

    public String getOwner(){
        return this.owner;
    }

    public String getExpiry(){
        return this.expiry;
    }

    public String getLicenseType(){
        return this.licenseType;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x07);
            } else {
                chars[i] = (char) (chars[i] ^ 0x30);
            }
        }
        return new String(chars);
    }

    public String getId() {
        return deviceId;
    }

    public String getName() {
        return product;
    }

    public String getTypeId() {
        return licenseType;
    }
}
