/*
 * Switches the app's resource locale according to a short language code, falling back to English
 * when the code is unknown. It also holds a string decoder that XORs characters with two
 * alternating masks counted from the end of the string.
 */
package com.prilarel.paytren;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.model.FavoriteModel;

import java.util.Locale;

public class LocaleHelper {
    /**
     * Copies the current configuration, maps lang to an index, builds the matching Locale, logs
     * the locale before and after, and applies it with updateConfiguration.
     */
    public static void setLocale(Resources res, String lang) {
        Configuration config = new Configuration(res.getConfiguration());
        Log.d(FavoriteModel.decode(""), ApiClient.decode("")+config.locale.getCountry()+FavoriteModel.decode("")+config.locale.getLanguage());
        // the language code is matched by hash first, then by value
        int localeIndex = -1;
        switch(lang.hashCode()){
            case 3121:
                if (lang.equals(ApiClient.decode(""))) {
                    localeIndex = 2;
                }
                break;
            case 3241:
                if (lang.equals("")) {
                    localeIndex = 0;
                }
                break;
            case 3355:
                if (lang.equals("")) {
                    localeIndex = 1;
                }
                break;
            case 3886:
                if (lang.equals(FavoriteModel.decode(""))) {
                    localeIndex = 3;
                }
                break;
        }
        // Index 0 and an unmatched code both give English. Index 1 builds a language-and-country
        // locale, while 2 and 3 build language-only locales.
        switch(localeIndex){
            case 2:
                config.locale = new Locale(ApiClient.decode(""));
                break;
            case 3:
                config.locale = new Locale(FavoriteModel.decode(""));
                break;
            case 1:
                config.locale = new Locale(ApiClient.decode(""),FavoriteModel.decode(""));
                break;
            case 0:
                config.locale = Locale.ENGLISH;
                break;
            default:
                config.locale = Locale.ENGLISH;

        }

        Log.d(ApiClient.decode(""), FavoriteModel.decode("")+config.locale.getCountry()+ApiClient.decode("")+config.locale.getLanguage());
        res.updateConfiguration(config, res.getDisplayMetrics());

    }

    /**
     * Walks backward from the last character, XORing it with 0x77, the one before with 0x31, and
     * so on. For a three-character input, characters 2 and 0 use 0x77 and character 1 uses 0x31.
     */
    public static String decodeXor(String str) {
        int n = str.length();
        char[] chars = new char[n];
        for (int i = n-1; i >= 0; ) {
            final char c1 = str.charAt(i--);
            chars[i+1] = (char) (c1 ^ 0x77);
            if (i < 0) {
                break;
            }
            final char c2 = str.charAt(i--);
            chars[i+1] = (char) (c2 ^ 0x31);
        }
        return new String(chars);
    }

    public static String decode(String str) {
        return decodeXor(str);
    }
}
