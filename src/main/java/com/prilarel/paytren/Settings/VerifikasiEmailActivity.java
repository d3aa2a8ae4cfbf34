/*
 * Shows the email verification screen by inflating its layout, with no further behaviour or state
 * attached here.
 */
package com.prilarel.paytren.Settings;

import android.os.Bundle;

import com.prilarel.paytren.R;

public class VerifikasiEmailActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi_email);

    }
}
