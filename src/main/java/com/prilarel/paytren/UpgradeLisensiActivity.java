/*
 * Prefills the serial field and the package label from the launching Intent. When the upgrade
 * button is pressed, it asks for a PIN and sends the serial and PIN with ApiClient.upgradeLicense.
 * The server's info text is shown in a dialog whatever the outcome, and the screen stays open
 * either way.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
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
 * Upgrades the member's licence with an upgrade ePIN serial: the serial and package come from the
 * licence list (extras "serial" and "paket") or are typed, then the PIN confirms and the server
 * answers whether the upgrade is done.
 */
public class UpgradeLisensiActivity extends AppCompatActivity {
    Context context;
    ApiClient apiClient;
    EditText serialInput;
    /**
     * For display only: the package shown is never sent. Only the serial input and the PIN reach
     * the request.
     */
    TextView packageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_lisensi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        apiClient = new ApiClient(context);
        serialInput = (EditText) findViewById(R.id.et_serial);
        packageView = (TextView) findViewById(R.id.tv_paket);
        // A missing extra gives null, which leaves the field empty for the user to type in.
        serialInput.setText(getIntent().getStringExtra("serial"));
        packageView.setText(getIntent().getStringExtra("paket"));

        ((Button) findViewById(R.id.btn_upgrade)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper and PIN field are made on each press, so the dialog never shows an
                // earlier PIN.
                final DialogHelper dialogHelper = new DialogHelper(context);
                final EditText pinInput = new EditText(context);
                // 2 is InputType.TYPE_CLASS_NUMBER, which brings up the number keyboard.
                pinInput.setInputType(2);
                pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                dialogHelper.showInputDialog(getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The serial is read when the PIN is confirmed and is not checked for
                        // emptiness here, so an empty serial is sent as is.
                        apiClient.upgradeLicense(serialInput.getText().toString(), pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    dialogHelper.showTextDialog(getString(R.string.info), new JSONObject(response).getString("info"));
                                } catch (JSONException e) {
                                    // A reply that is not JSON, or has no "info", is only logged,
                                    // and no dialog appears.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up closes the screen. Other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
