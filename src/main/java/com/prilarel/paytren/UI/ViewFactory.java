/*
 * Builds stand-alone views from layouts: a login prompt whose button starts LoginActivity for a
 * result, an alias for that prompt, and a connection-problem view whose retry button runs a
 * listener the caller supplies. Each view is inflated with attachToRoot false, so the parent only
 * supplies layout params and the caller must add the view itself. It also carries a two-key XOR
 * string decoder.
 */
package com.prilarel.paytren.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;

public class ViewFactory {
    public static View createLoginPrompt(final Context context, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_please_login, parent, false);

        // The click casts context to Activity, so context must be one. The result comes back with
        // request code 300.
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
            }
        });

        return view;
    }

    public static View createNotLoggedInView(Context context, LayoutInflater inflater, ViewGroup parent) {
        return createLoginPrompt(context, inflater, parent);
    }

    public static View createRetryView(LayoutInflater inflater, ViewGroup parent, View.OnClickListener clickListener) {
        View view = inflater.inflate(R.layout.view_connection_problem, parent, false);
        // The caller's listener decides what a retry does.
        view.findViewById(R.id.btn_cobalagi).setOnClickListener(clickListener);
        return view;
    }

    // XOR-decodes from the end, alternating two keys per character
    public static String xorDecode(String s){
        char[] chars = new char[s.length()];
        // The same back-to-front pairing as in the other decoders, but with different keys: the
        // last character gets 0x1c and its partner gets 0x0a.
        for (int i = s.length()-1; i >= 0; i--) {
            chars[i] = (char) (s.charAt(i) ^ 0x1c);
            // For an odd length, index 0 is handled alone and the loop then stops.
            if (--i < 0)
                break;
            chars[i] = (char) (s.charAt(i) ^ 0x0a);
        }
        return new String(chars);
    }

    public static String decode(String s) {
        return xorDecode(s);
    }
}
