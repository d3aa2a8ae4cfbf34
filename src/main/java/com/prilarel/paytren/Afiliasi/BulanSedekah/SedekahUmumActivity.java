/*
 * Loads the member's deposit into a field, asynchronously, when the screen opens, and lanjut later
 * checks the chosen amount against it. The radio group controls both whether the free-amount field
 * is visible and which amount lanjut takes. Back and kembali both return to MenuSedekahActivity.
 */
package com.prilarel.paytren.Afiliasi.BulanSedekah;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * General charity from the deposit: shows the deposit, takes 100.000, 50.000, 20.000 or a free
 * amount up to the deposit, and goes on to the statement (PernyataanUmumActivity) with that amount.
 */
public class SedekahUmumActivity extends AppCompatActivity {
    Context context;
    ApiClient apiClient;
    DialogHelper dialogHelper;
    RadioGroup rgNominal;
    EditText etNominal;
    TextView tvDeposit;
    /**
     * Stays 0 until checkUmumSedekah answers, so lanjut refuses every amount before then.
     */
    int deposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sedekah_umum);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        tvDeposit = findViewById(R.id.depo);
        etNominal = findViewById(R.id.edfree);
        rgNominal = findViewById(R.id.rg_depos);
        rgNominal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The free-amount field shows only while rb_free is checked.
                etNominal.setVisibility(checkedId == R.id.rb_free ? View.VISIBLE : View.GONE);
            }
        });

        apiClient.checkUmumSedekah(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                try {
                    deposit = new JSONObject(body).getInt("deposit");
                    // The German number format groups thousands with dots, e.g. 150000 shows as
                    // "150.000".
                    tvDeposit.setText(getString(R.string.rp) + " " + NumberFormat.getNumberInstance(Locale.GERMAN).format(deposit));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void lanjut(View v) {
        int amount = 0;
        int checked = rgNominal.getCheckedRadioButtonId();
        if (checked == R.id.rb_100) {
            amount = 100000;
        } else if (checked == R.id.rb_50) {
            amount = 50000;
        } else if (checked == R.id.rb_20) {
            amount = 20000;
        } else if (checked == R.id.rb_free && etNominal.getText().toString().matches("[0-9]{1,9}")) {
            amount = Integer.parseInt(etNominal.getText().toString());
        }

        // Rejects no choice, zero, and anything above the deposit; with a deposit of 75000, the
        // 100000 option is refused while 50000 passes.
        if (amount <= 0 || amount > deposit) {
            dialogHelper.showTextDialog(getString(R.string.sedekah_umum), getString(R.string.nominal_sedekah_tidak_valid));
        } else {
            Intent intent = new Intent(context, PernyataanUmumActivity.class);
            intent.putExtra(ViewFactory.decode(""), amount);
            startActivity(intent);
            // Finishing removes this screen from the stack, so going back from the next screen
            // does not reopen it.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        kembali(null);
    }

    public void kembali(View v) {
        // Opens the sedekah menu explicitly and finishes, whichever screen lies beneath this one.
        startActivity(new Intent(context, MenuSedekahActivity.class));
        finish();
    }
}
