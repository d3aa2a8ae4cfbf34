/*
 * Reads the stored receipts once in onCreate, reverses them and hands them to a plain ArrayAdapter
 * that shows each string in tv_spinner; the up arrow closes the screen.
 */
package com.prilarel.paytren;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilarel.paytren.Utility.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;

/** The receipts CetakStrukActivity has printed (kept by PrefsManager.addPrintHistory), the latest first. */
public class HistoriStrukActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histori_struk);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<String> receipts = new PrefsManager(this).getReceipts();
        // Reversing puts the entry stored last at the top, provided getReceipts returns entries in
        // the order they were added.
        Collections.reverse(receipts);
        ListView receiptList = (ListView) findViewById(R.id.lv_struk);
        // The ListView switches to tv_kosong by itself while the adapter has no rows.
        receiptList.setEmptyView(findViewById(R.id.tv_kosong));
        receiptList.setAdapter(new ArrayAdapter<>(this, R.layout.list_spinner, R.id.tv_spinner, receipts));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
