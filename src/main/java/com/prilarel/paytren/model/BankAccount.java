/*
 * Carries six strings for one bank account, all set once by the constructor and exposed through
 * getters. There are no setters, so an instance does not change after it is built. The static
 * decode helper works only on its argument and ignores the fields.
 */
package com.prilarel.paytren.model;

public class BankAccount {
    String bankCode;
    String bankName;
    String accountNumber;
    String accountHolder;
    String branch;
    String city;

    /**
     * Argument order matches the field declaration order, and all six are String, so two swapped
     * arguments compile without error and land in the wrong fields.
     */
    public BankAccount(String bankCode, String bankName, String accountNumber, String accountHolder, String branch, String city){
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.accountNumber = accountNumber;
        this.accountHolder = accountHolder;
        this.branch = branch;
        this.city = city;
    }

    public String getAccountHolder(){
        return this.accountHolder;
    }

    public String getBranch(){
        return this.branch;
    }

    public String getBankCode(){
        return this.bankCode;
    }

    public  String getCity(){
        return this.city;
    }

    public String getBankName(){
        return this.bankName;
    }

    // Alternates two XOR keys, counting from the last character.
    public static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Even distance from the end selects 0x0E: in a two-character string, index 1 gets
            // 0x0E and index 0 gets 0x09.
            if ((chars.length - 1 - i) % 2 == 0) {
                chars[i] = (char) (chars[i] ^ 0x0E);
            } else {
                chars[i] = (char) (chars[i] ^ 0x09);
            }
        }
        return new String(chars);
    }
}
