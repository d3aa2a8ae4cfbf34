package com.prilarel.paytren.Utility;

/**
 * Three package-visible static, non-final strings any class here can reassign.
 */
public class SharedStringHolder {

    static String defaultName= "";
    static String defaultKey="";
    static String defaultValue="";

}
