/*
 * Prefills the two fields from the session in onCreate. A tap on daftar checks that both are
 * filled, sends them through ApiClient.registerUmrah and shows the reply's info in a dialog whose
 * OK finishes the activity.
 */
package com.prilarel.paytren.Promo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Umrah registration of a titanium member whose NP2 claim includes it (KlaimNP2Activity): name and
 * phone, prefilled from the session, are sent; the server's info closes the screen.
 */
public class PendaftaranUmrahActivity extends AppCompatActivity {
    Context context;
    EditText nameInput, phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendaftaran_umrah);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        PrefsManager session = new PrefsManager(context);
        nameInput = (EditText) findViewById(R.id.et_nama);
        phoneInput = (EditText) findViewById(R.id.et_nohp);
        // These are only starting values; edits to the fields are sent but never written back to
        // the session.
        nameInput.setText(session.getString("PREF_NAMA"));
        phoneInput.setText(session.getString("PREF_HP"));

        ((Button) findViewById(R.id.btn_daftar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either field is empty, the request stops and the kosong message is shown.
                if (nameInput.getText().toString().isEmpty() || phoneInput.getText().toString().isEmpty()) {
                    new DialogHelper(context).showTextDialog("", getString(R.string.kosong));
                    return;
                }
                // The fields are read again at tap time, so the member's edits are what is sent.
                new ApiClient(context).registerUmrah(nameInput.getText().toString(), phoneInput.getText().toString(), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply's rescode is not read: whatever info the server returns is
                            // shown, and its OK closes the screen in every case.
                            new DialogHelper(context).showConfirmDialog(getString(R.string.info), new JSONObject(response).getString("info"), "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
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
