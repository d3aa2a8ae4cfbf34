/*
 * Builds a JSON request body that starts with two entries, the values PrefsManager holds under
 * "PREF_TOKEN" and "PREF_USERID" stored under decoded keys, and lets callers chain further entries
 * before reading the text back with toString.
 */
package com.prilarel.paytren.Utility;

import android.content.Context;

import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.UserKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthPayload {

    JSONObject json;
    PrefsManager prefs;

    /**
     * Any JSONException from a put is printed and swallowed, so the object is still built, only
     * without that entry.
     */
    public AuthPayload(Context c) {
        prefs = new PrefsManager(c);
        json = new JSONObject();
        try {
            json.put(ItemRecord.decode(""), prefs.getString2("PREF_TOKEN"));
            json.put(UserKeys.decode(""), prefs.getString2("PREF_USERID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AuthPayload putString(String key, String value){
        try {
            json.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same as putString but takes any value JSONObject accepts, such as numbers, booleans or
     * nested objects; both return this so calls chain.
     */
    public AuthPayload putValue(String key, Object value){
        try{
            json.put(key,value);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    // Reverses the XOR obfuscation of a string, alternating two keys from the end
    public static String decodeString(String obfusked) {
        final char xorKey1 = 0x54;
        final char xorKey2 = 0x64;
        char[] c = new char[obfusked.length()];
        // Walks from the end, XORing the last char with 0x54, the one before with 0x64, and so on;
        // for length 3, index 2 and index 0 use 0x54 and index 1 uses 0x64, and running the result
        // through again gives back the input.
        for (int i = obfusked.length()-1; i >= 0; i--) {
            c[i] = (char) (obfusked.charAt(i) ^ xorKey1);
            if ((--i) < 0) break;
            c[i] = (char) (obfusked.charAt(i) ^ xorKey2);
        }
        return new String(c);
    }

}
