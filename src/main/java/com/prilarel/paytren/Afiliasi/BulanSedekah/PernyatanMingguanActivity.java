/*
 * Confirms and submits the weekly commission sedekah chosen in KomisiMingguanActivity. onCreate
 * reads the commission code and amount from the intent extras. It builds the statement from fixed
 * fragments, two PrefsManager values and the amount formatted with dot grouping. prosesKomisi asks
 * for a PIN in a masked numeric dialog and sends the PIN, code and amount through
 * ApiClient.submitKomisi. It opens SuksesSdkhKomisiActivity when the reply status matches.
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
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.DepositItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PernyatanMingguanActivity extends AppCompatActivity {
    TextView tvPernyataan;

    DialogHelper dialogHelper;
    PrefsManager paytrenHelper;
    ApiClient apiClient;
    Context context;

    /**
     * komisiAmount is the share selected earlier, and kodeKomisi is the code field copied from the
     * fetchKomisi reply. Both are sent back unchanged by submitKomisi.
     */
    int komisiAmount;
    String kodeKomisi;
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    DecimalFormat rupiahFormat = (DecimalFormat)numberFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pernyatan_mingguan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        paytrenHelper = new PrefsManager(context);

        tvPernyataan = findViewById(R.id.pernyataan1);

        Bundle extras = getIntent().getExtras();
        kodeKomisi = extras.getString("");
        komisiAmount = extras.getInt(BookingInfo.decode(""));

        // With an amount of 750000, the formatted part reads 750.000 because of the German
        // grouping.
        tvPernyataan.setText(JsonKeys.decode("") + paytrenHelper.getString2("") + BookingInfo.decode("") + paytrenHelper.getString2("") + JsonKeys.decode("") + rupiahFormat.format(komisiAmount) + BookingInfo.decode(""));
    }

    /**
     * Back reopens KomisiMingguanActivity, which fetches the commission again and starts with no
     * share selected.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, KomisiMingguanActivity.class);
        startActivity(intent);
        finish();
    }

    public void kembali1(View V) {
        Intent intent = new Intent(context, KomisiMingguanActivity.class);
        startActivity(intent);
        finish();
    }

    public void prosesKomisi(View V) {
        // Final so the dialog and response callbacks below can use it.
        final Intent intent = new Intent(PernyatanMingguanActivity.this, SuksesSdkhKomisiActivity.class);

        final EditText pinInput = new EditText(context);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String pin = pinInput.getText().toString();

                // The amount goes out as a plain decimal string, so 7500 becomes "7500", alongside
                // the code received in onCreate.
                apiClient.submitKomisi(pin, kodeKomisi, Integer.toString(komisiAmount), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String body) {
                        try {
                            JSONObject object = new JSONObject(body);

                            // Only a matching status advances; otherwise the screen stays open
                            // with no message.
                            if(object.getString(DepositItem.decode("")).equalsIgnoreCase(RequestHelper.decode(""))) {
                                // The amount is forwarded so the success screen receives it as an
                                // extra.
                                intent.putExtra(DepositItem.decode(""), komisiAmount);

                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON shows the generic retry dialog.
                            dialogHelper.showTextDialog(getString(R.string.terjadi_kesalahan), getString(R.string.coba_beberapa_saat_lagi));
                        }
                    }
                });
            }
        });
    }
}
