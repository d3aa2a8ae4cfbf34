/*
 * Shows a long snackbar on the given view with the R.string.silahkan_login message and an
 * R.string.masuk action that starts LoginActivity for a result, and offers a two-key XOR string
 * decoder.
 */
package com.prilarel.paytren.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;

public class LoginSnackbar {
    public static void showLoginSnackbar(final Context context, View view)
    {
        // A duration of 0 equals Snackbar.LENGTH_LONG. The click casts context to Activity, so
        // context must be one, and the result comes back to that activity with request code 300.
        Snackbar.make(view, R.string.silahkan_login, 0).setAction(R.string.masuk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
            }
        }).show();
    }

    // XOR-decodes from the end, alternating two keys per character
    public static String xorDecode(String s){
        char[] chars = new char[s.length()];
        // The last character always takes the first key and the one before it the second, so a
        // character's key depends on its distance from the end of the string.
        for (int i = s.length()-1; i >= 0; i--) {
            chars[i] = (char) (s.charAt(i) ^ 0x44);
            // The pre-decrement steps to the partner character; for an odd length the loop ends
            // after index 0 alone.
            if (--i < 0)
                break;
            chars[i] = (char) (s.charAt(i) ^ 0x68);
        }
        return new String(chars);
    }

    public static String decode(String s) {
        return xorDecode(s);
    }
}
