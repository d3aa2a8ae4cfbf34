/*
 * Describes a selectable option with a code, a name, a description, and an image given either as a
 * resource id or a URL, plus a status, a balance and a selected flag. The URL constructor sets
 * imageResource to 0. Selection, balance and description can change after construction through
 * setters.
 */
package com.prilarel.paytren.model;

/**
 * A bank or payment option of BankAdapter; also a hidden-string holder: decode returns its
 * argument unchanged.
 */
public class BankItem {

    String code, name, description;
    int imageResource;
    String imageUrl;
    // 1 = available; the constructors without a status leave the option available
    int status = 1, balance;
    /**
     * Starts false, so a new item is unselected until setSelected(true).
     */
    boolean selected;

    public BankItem(String code, String name, String description, int imageResource) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.imageResource = imageResource;
    }

    public BankItem(String code, String name, String description, int imageResource, int status) {
        // Delegates first so the base fields are set, then replaces the default status of 1 with
        // the one given.
        this(code, name, description, imageResource);
        this.status = status;
    }

    public BankItem(String code, String name, String description, String imageUrl) {
        // Passes 0 as imageResource, so a URL-based item reports no resource id. Its status stays
        // at the default 1.
        this(code, name, description, 0);
        this.imageUrl = imageUrl;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return code;
    }

    /**
     * getValue and getType both return code, like getCode.
     */
    public String getType() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getBankName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getBalance() {
        return balance;
    }

    /**
     * isChecked and isSelected read the same flag.
     */
    public boolean isChecked() {
        return selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * balance starts at 0 in every constructor until this is called.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    /**
     * Writes the description field, not the int balance. After setBalanceText("Rp 5.000"),
     * getDescription returns that text and getBalance is unchanged.
     */
    public void setBalanceText(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static String decode(String s) {
        return s;
    }
}
