/*
 * Shows a screen opened by MenuSedekahActivity.mingguan or KomisiMingguanActivity for one outcome
 * of the fetchKomisi check. It offers a return to MenuSedekahActivity or a jump to MainActivity.
 * Each path finishes this activity so it is not left on the stack.
 */
package com.prilarel.paytren.Afiliasi.BulanSedekah;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;

public class InvalidSdkhKomActivity extends AppCompatActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_sdkh_kom);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
    }


    /**
     * Back opens MenuSedekahActivity, the same as kembalimenu, rather than the default stack pop.
     */
    @Override
    public void onBackPressed() {
        Intent intent2 = new Intent(context, MenuSedekahActivity.class);
        startActivity(intent2);
        finish();
    }

    public void kembalimenu(View Vi) {
        Intent intent = new Intent(context, MenuSedekahActivity.class);
        startActivity(intent);
        finish();
    }

    public void tutup(View v) {

        Intent menu = new Intent(context, MainActivity.class);
        menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(menu);
        finish();
    }
}
