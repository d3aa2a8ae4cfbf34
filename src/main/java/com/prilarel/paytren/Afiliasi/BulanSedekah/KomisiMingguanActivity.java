/*
 * Loads the user's weekly commission through ApiClient.fetchKomisi, shows it, and lets the user
 * pick how much of it to donate with a radio group. The response handler stores komisiTotal and
 * kodeKomisi, then checks a status field: one value opens InvalidSdkhKomActivity, and another
 * installs the radio listener. The listener writes the chosen amount into nominalKomisi and
 * komisiFinal. pernyataan1 checks komisiFinal before passing the code and amount to
 * PernyatanMingguanActivity, so nothing moves on until a radio change has set a positive amount.
 */
package com.prilarel.paytren.Afiliasi.BulanSedekah;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorStringDecoder;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.MessageDecoder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KomisiMingguanActivity extends AppCompatActivity {
    PrefsManager paytrenHelper;
    ApiClient apiClient;
    DialogHelper dialogHelper;
    Context context;
    RadioGroup rgKomisi;
    TextView tvKomisiDepo, tvTotalKomisi;
    String kodeKomisi;
    /**
     * komisiTotal is the full commission from the server, and nominalKomisi is the share picked on
     * the radio group. nominalKomisi stays 0 until a selection is made.
     */
    int komisiTotal, nominalKomisi = 0;
    int komisiFinal = 0;
    /**
     * The German locale groups thousands with dots, so 1500000 is shown as 1.500.000.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    DecimalFormat rupiahFormat = (DecimalFormat) numberFormat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_komisi_mingguan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        paytrenHelper = new PrefsManager(context);

        tvKomisiDepo = findViewById(R.id.komisidepo);
        tvTotalKomisi = findViewById(R.id.sdkhtotalkomisi);
        rgKomisi = findViewById(R.id.rg_komisi);

        apiClient.fetchKomisi(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject object = new JSONObject(body);
                    // The commission arrives as a string field and is parsed to an int, so every
                    // share below is computed from whole units.
                    komisiTotal = Integer.parseInt(object.getString(FavoriteModel.decode("")));

                    String x = ApiPath.decode("");
                    tvKomisiDepo.setText(x + rupiahFormat.format(komisiTotal) + FavoriteModel.decode(""));

                    kodeKomisi = object.getString("");

                    if (object.getString(ApiPath.decode("")).equalsIgnoreCase("")) {
                        Intent intent = new Intent(context, InvalidSdkhKomActivity.class);
                        startActivity(intent);
                    } else if (object.getString(FavoriteModel.decode("")).equalsIgnoreCase(ApiPath.decode(""))) {
                        // The listener is installed only on this branch, so for any other status a
                        // radio change sets no amount and komisiFinal stays 0.
                        rgKomisi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                RadioButton selectedRadioButton = findViewById(rgKomisi.getCheckedRadioButtonId());
                                // Each branch matches the checked button's label text and sets
                                // nominalKomisi to a share of komisiTotal. If no label matches,
                                // the previous value is kept.
                                if (selectedRadioButton.getText().toString().equalsIgnoreCase(ButtonLabels.decode(""))) {
                                    nominalKomisi = komisiTotal;


                                } else if (selectedRadioButton.getText().toString().equalsIgnoreCase(XorStringDecoder.decode(""))) {
                                    // The cast truncates toward zero: a total of 10001 gives
                                    // 7500.75, which is stored as 7500.
                                    nominalKomisi = (int) (komisiTotal * 0.75);

                                } else if (selectedRadioButton.getText().toString().equalsIgnoreCase(ButtonLabels.decode(""))) {
                                    nominalKomisi = (int) (komisiTotal * 0.50);


                                } else if (selectedRadioButton.getText().toString().equalsIgnoreCase(XorStringDecoder.decode(""))) {
                                    nominalKomisi = (int) (komisiTotal * 0.25);

                                }

                                String y = ButtonLabels.decode("");
                                // komisiFinal mirrors the selection so pernyataan1 can tell
                                // whether a positive amount has been chosen.
                                komisiFinal = nominalKomisi;

                                tvTotalKomisi.setText(y + rupiahFormat.format(nominalKomisi) + XorStringDecoder.decode(""));
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back returns to MenuSedekahActivity instead of popping the stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, MenuSedekahActivity.class);
        startActivity(intent);
        finish();
    }

    public void pernyataan1(View v) {

        Boolean isEmpty = false;
        String message = "";

        // Blocks the next step while no positive share is selected, for example when the
        // commission is 0 or no radio button has been changed yet.
        if (komisiFinal <= 0) {
            isEmpty = true;
            message = MessageDecoder.decode("");

        }


        if (isEmpty) {
            dialogHelper.showTextDialog(BankKeys.decode(""), message);

        } else {

            // The commission code and the selected amount travel as extras, and
            // PernyatanMingguanActivity reads them back in onCreate.
            Intent intent = new Intent(KomisiMingguanActivity.this, PernyatanMingguanActivity.class);
            intent.putExtra("", kodeKomisi);
            intent.putExtra(BankKeys.decode(""), nominalKomisi);

            startActivity(intent);
            finish();
        }
    }

    public void kembali1(View V) {
        Intent intent = new Intent(context, MenuSedekahActivity.class);
        startActivity(intent);
        finish();
    }
}
