/*
 * Offers the two sedekah paths, general and weekly commission, plus returns to
 * SedekahNasionalActivity or MainActivity. Each path first asks the server through ApiClient:
 * checkUmumSedekah for the general path and fetchKomisi for the weekly one. A status field in the
 * reply then decides whether the matching form or its InvalidSdkh screen opens. Every navigation
 * finishes this activity, so the next screen replaces it rather than stacking above it.
 */
package com.prilarel.paytren.Afiliasi.BulanSedekah;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import com.prilarel.paytren.LocaleHelper;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.ItemRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuSedekahActivity extends AppCompatActivity {

    Context context;
    RadioButton rbMingguan, rbUmum;
    ApiClient apiClient;
    PrefsManager paytrenHelper;
    DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_sedekah);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        paytrenHelper = new PrefsManager(context);
        rbMingguan = findViewById(R.id.rdmingguan);
        rbUmum = findViewById(R.id.rdumum);
    }

    public void umum(View v) {

        // The screen to open is chosen only once the callback delivers the reply. If neither
        // status comparison matches, the user stays on this menu.
        apiClient.checkUmumSedekah(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject object = new JSONObject(body);

                    if (object.getString(ItemRecord.decode("")).equalsIgnoreCase("")) {
                        Intent intent = new Intent(context, InvalidSdkhDepoActivity.class);

                        // NO_ANIMATION skips the transition, so the switch to the next screen is
                        // immediate.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();

                    } else if (object.getString(Attribute.decode("")).equalsIgnoreCase(ItemRecord.decode(""))) {
                        Intent intent = new Intent(context, SedekahUmumActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so no dialog is shown and the menu stays
                    // open.
                    e.printStackTrace();
                }
            }
        });
    }

    public void mingguan(View v) {
        // Uses the same fetchKomisi call as KomisiMingguanActivity, which repeats the request and
        // its status check when it opens.
        apiClient.fetchKomisi(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject object = new JSONObject(body);

                    if (object.getString(CustomerOrder.decode("")).equalsIgnoreCase("")) {
                        Intent intent = new Intent(context, InvalidSdkhKomActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    } else if (object.getString(LocaleHelper.decode("")).equalsIgnoreCase(CustomerOrder.decode(""))) {

                        Intent intent = new Intent(context, KomisiMingguanActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void tutup(View v) {
        Intent menu = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes every activity above
        // it in the task.
        menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(menu);
        finish();
    }

    /**
     * Back leads to SedekahNasionalActivity rather than the previous stack entry, matching
     * kembaliutama.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, SedekahNasionalActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * The View parameter lets the layout bind this method as an onClick handler.
     */
    public void kembaliutama(View V) {
        Intent intent = new Intent(context, SedekahNasionalActivity.class);
        startActivity(intent);
        finish();
    }
}
