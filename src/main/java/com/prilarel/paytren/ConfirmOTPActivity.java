/*
 * Each send first checks the field, then calls ApiClient.confirmOtp and decides on the reply's
 * rescode. A rescode of 0 sets the result and finishes; anything else shows the server's message
 * and keeps the screen open for another attempt. The member id is read from the intent at each
 * send, not kept in a field.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login on a new device (rescode 85): shows the server's info (extra "info"), takes the OTP it sent
 * and confirms it for the member (extra "id"). A confirmed OTP returns "result" = "OK", and
 * LoginActivity then sends the login again.
 */
public class ConfirmOTPActivity extends AppCompatActivity {
    Context context;
    EditText otpInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        otpInput = (EditText) findViewById(R.id.et_otp);
        ((TextView) findViewById(R.id.tv_info)).setText(getIntent().getStringExtra("info"));

        ((Button) findViewById(R.id.btn_kirim)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is flagged on the input itself, and no request is made.
                if (otpInput.getText().toString().isEmpty()) {
                    otpInput.setError(getString(R.string.kosong));
                    return;
                }
                new ApiClient(context).confirmOtp(getIntent().getStringExtra("id"), otpInput.getText().toString(), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("rescode") == 0) {
                                // setResult comes before finish, so the caller's onActivityResult
                                // receives RESULT_OK with this extra.
                                setResult(RESULT_OK, new Intent().putExtra("result", "OK"));
                                finish();
                            } else {
                                // The screen stays open, so the member can correct the code and
                                // send it again.
                                new DialogHelper(context).showTextDialog(getString(R.string.info), json.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow closes the screen; other items go to the base handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
