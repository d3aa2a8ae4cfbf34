/*
 * Holds a static table of string pairs whose cells are literals or results of DokuItem.decode and
 * DigitSeparator.decode, all computed once when the class loads.
 */
package com.prilarel.paytren.Utility;

import com.prilarel.paytren.model.DigitSeparator;
import com.prilarel.paytren.model.DokuItem;

public class ParamTable {

    public static String defaultText="";

    /**
     * Seven rows of two cells each; the array reference is final, but callers can still reassign
     * its rows and cells.
     */
    public static final String[][] pairTable = {

    		{"" , DokuItem.decode("")} ,
    		{"" , DigitSeparator.decode("")} ,
    		{"" , DokuItem.decode("")} ,
    		{"" , DigitSeparator.decode("")} ,
    		{DokuItem.decode("") , DigitSeparator.decode("")} ,
    		{DokuItem.decode("") , DigitSeparator.decode("")} ,
    		{DokuItem.decode("") , DigitSeparator.decode("")} ,
    };
}
