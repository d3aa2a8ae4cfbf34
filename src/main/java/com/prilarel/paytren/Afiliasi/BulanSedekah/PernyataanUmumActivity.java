/*
 * Shows a confirmation statement for a general sedekah deposit and submits it once the user enters
 * a PIN. onCreate reads the amount from the starting intent and builds the statement from fixed
 * fragments, two values from PrefsManager.getString2 and the formatted amount. prosesDeposit opens
 * a PIN dialog and sends the PIN and amount through ApiClient.submitSedekahUmum. On a matching
 * status it opens SuksesSdkhUmumActivity with the amount.
 */
package com.prilarel.paytren.Afiliasi.BulanSedekah;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.ColumnStrings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PernyataanUmumActivity extends AppCompatActivity {
    PrefsManager paytrenHelper;
    ApiClient apiClient;
    Context context;
    TextView tvPernyataan;
    DialogHelper dialogHelper;
    /**
     * The deposit amount, in whole units, comes from the starting intent. It is both displayed and
     * sent to the server as a decimal string.
     */
    int depositAmount;
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    DecimalFormat rupiahFormat = (DecimalFormat)numberFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pernyataan_umum);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        paytrenHelper = new PrefsManager(context);


        tvPernyataan = findViewById(R.id.pernyataan2);

        // getExtras is read directly, so this screen must be started with the amount extra set.
        depositAmount = getIntent().getExtras().getInt(ViewFactory.decode(""));
        tvPernyataan.setText(BankItem.decode("") + paytrenHelper.getString2("") + ViewFactory.decode("") + paytrenHelper.getString2("") + BankItem.decode("") + rupiahFormat.format(depositAmount) + ViewFactory.decode(""));
    }


    /**
     * Back returns to SedekahUmumActivity instead of the default stack pop.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, SedekahUmumActivity.class);
        startActivity(intent);
        finish();
    }


    public void kembali2(View V) {

        Intent intent = new Intent(context, SedekahUmumActivity.class);

        startActivity(intent);
        finish();
    }


    public void prosesDeposit(View V) {
        // Declared final so the nested dialog and response callbacks can capture it.
        final Intent intent = new Intent(PernyataanUmumActivity.this, SuksesSdkhUmumActivity.class);

        // A numeric keyboard plus password masking hides the PIN digits as they are typed.
        final EditText pinInput = new EditText(context);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String pin = pinInput.getText().toString();

                // The amount is sent as text, so 25000 goes out as "25000" without grouping dots.
                apiClient.submitSedekahUmum(pin, Integer.toString(depositAmount), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String body) {
                        try {
                            JSONObject object = new JSONObject(body);

                            // Only a matching status moves on; any other value leaves this screen
                            // open with no message.
                            if(object.getString(ColumnStrings.decode("")).equalsIgnoreCase(FlightBookingDetails.decode(""))) {
                                intent.putExtra(ColumnStrings.decode(""), depositAmount);

                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable reply shows a generic error dialog as well as the log
                            // entry.
                            dialogHelper.showTextDialog(getString(R.string.terjadi_kesalahan), getString(R.string.coba_beberapa_saat_lagi));
                        }
                    }
                });
            }
        });
    }
}
