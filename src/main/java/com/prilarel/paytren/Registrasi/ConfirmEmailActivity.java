/*
 * Formats the address from the intent extra into the cek_email_konfirmasi string with
 * String.format; the login button only finishes the activity.
 */
package com.prilarel.paytren.Registrasi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.XorStrings;

/**
 * After sign-up: asks the new user to confirm the account from the e-mail sent to the address
 * CreateAccountActivity passes; the button goes back to the login screen.
 */
public class ConfirmEmailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_email);
        ((TextView) findViewById(R.id.tv_email)).setText(String.format(getString(R.string.cek_email_konfirmasi),
                getIntent().getStringExtra(XorStrings.decodeXor(""))));
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only removes this screen, so the button leads to whatever screen lies
                // beneath it in the stack.
                finish();
            }
        });
    }
}
