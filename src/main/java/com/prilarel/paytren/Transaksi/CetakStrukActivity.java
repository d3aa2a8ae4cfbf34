/*
 * Displays the receipt printing screen by inflating its layout; no views are wired and no state is
 * kept.
 */
package com.prilarel.paytren.Transaksi;

import android.os.Bundle;

import com.prilarel.paytren.R;

public class CetakStrukActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cetak_struk2);
    }
}
