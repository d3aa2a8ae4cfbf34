/*
 * Keeps six strings from the constructor, each reachable through one or two getter names. No field
 * changes after construction.
 */
package com.prilarel.paytren.model;

/** An ePIN history row; also a hidden-string holder: decode returns its argument unchanged. */
public class ButtonLabels {

    String id, number, type, date, status, detail;

    public ButtonLabels(String id, String number, String type, String date, String status, String detail) {
        this.id = id;
        this.number = number;
        this.type = type;
        this.date = date;
        this.status = status;
        this.detail = detail;
    }

    public String getId() {
        return id;
    }

    /**
     * getRefId is the id again.
     */
    public String getRefId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * getSerial returns number, the same as getNumber.
     */
    public String getSerial() {
        return number;
    }

    public String getType() {
        return type;
    }

    /**
     * getAction returns type.
     */
    public String getAction() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    /**
     * getRefDetail returns status, not detail; detail is read through getSerialDetail.
     */
    public String getRefDetail() {
        return status;
    }

    public String getSerialDetail() {
        return detail;
    }

    public static String decode(String s) {
        return s;
    }
}
