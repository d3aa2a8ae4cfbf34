/*
 * Immutable holder of four string codes that the constructor sets once and getters read back. Two
 * pairs of getters alias the same field.
 */
package com.prilarel.paytren.model;

/**
 * A provider or category with its four product codes; also a hidden-string holder: decode returns
 * its argument unchanged.
 */
public class AddressKeys {

    String optionA, optionB, optionC, optionD;

    public AddressKeys(String optionA, String optionB, String optionC, String optionD) {
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
    }

    public String getOptionA() {
        return optionA;
    }

    /**
     * getMainCode reads optionA, the same field as getOptionA, so both names always agree.
     */
    public String getMainCode() {
        return optionA;
    }

    public String getCode() {
        return optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    /**
     * getAltCode aliases optionC. optionB is read through getCode and optionD through getOptionD.
     */
    public String getAltCode() {
        return optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public static String decode(String s) {
        return s;
    }
}
