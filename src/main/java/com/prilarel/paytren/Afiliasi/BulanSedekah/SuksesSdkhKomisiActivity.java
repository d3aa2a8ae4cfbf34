/*
 * Shows a thank-you with an amount read through amount(), which subclasses override to read a
 * different extra. Both the close button and back go to the home screen through tutup.
 */
package com.prilarel.paytren.Afiliasi.BulanSedekah;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.DepositItem;

import java.text.NumberFormat;
import java.util.Locale;

/** Thanks the member for the weekly-commission charity, showing the amount PernyatanMingguanActivity passes; closes to the home screen. */
public class SuksesSdkhKomisiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sukses_sedekah);
        ((TextView) findViewById(R.id.tv_nominal)).setText(getString(R.string.rp) + " "
                + NumberFormat.getNumberInstance(Locale.GERMAN).format(amount()));
    }

    /**
     * Package-private hook for the subclass; returns 0 when the intent carries no such extra.
     */
    int amount() {
        return getIntent().getIntExtra(DepositItem.decode(""), 0);
    }

    @Override
    public void onBackPressed() {
        tutup(null);
    }

    public void tutup(View v) {
        Intent menu = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, a MainActivity already in the task is brought forward and the screens
        // above it are closed.
        menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(menu);
        finish();
    }
}
