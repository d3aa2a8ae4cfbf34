/*
 * Runs the second checkout step. It loads the merchant's cart once in onCreate and shows the
 * customer details and transaction ID saved in the default shared preferences. On Pay it hands the
 * merchant code and cart total to InvoiceDetailActivity and waits for a result. Because an amount
 * is given, InvoiceDetailActivity shows the invoice directly rather than asking the user for an
 * amount.
 */
package com.mivivel.PayByQR.QrStore.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.mivivel.PayByQR.QrStore.model.CartData;
import com.mivivel.PayByQR.QrStore.utility.QRStoreDBUtil;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.activity.DIMOBaseActivity;
import com.mivivel.PayByQR.activity.InvoiceDetailActivity;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.mivivel.PayByQR.view.DIMOButton;

/**
 * Second checkout step: the customer from step 1, the transaction ID and the cart's total. Pay
 * pays the total to the merchant as InvoiceDetailActivity pays an offline QR (the merchant code
 * with the amount). Results 100 and 102 go back to step 1; back returns to it.
 */
public class StoreCheckout2 extends DIMOBaseActivity {

    /**
     * Prefix of the preference keys transID, customerName, customerPhone and customerEmail; a
     * missing key shows as an empty line.
     */
    private static final String PREF = "com.mivivel.PayByQR.shared.pref.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dimo_activity_store_checkout_2);
        final String merchantId = getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.merchantid");
        // Read only once: the total shown and the amount paid both come from this load, so later
        // cart edits are not picked up here.
        final CartData cart = QRStoreDBUtil.getCartsByMerchant(this, merchantId);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        ((TextView) findViewById(R.id.header_bar_title)).setText(getString(R.string.text_header_title_checkout_2));
        TextView subtitle = (TextView) findViewById(R.id.header_bar_subtitle);
        subtitle.setText(getString(R.string.text_header_subtitle_checkout, "2"));
        findViewById(R.id.header_bar_action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so step 1 sees a cancel.
                finish();
            }
        });
        ((TextView) findViewById(R.id.activity_store_checkout_merchant)).setText(getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.merchantHeader"));
        ((TextView) findViewById(R.id.activity_store_checkout_trans_id)).setText(prefs.getString(PREF + "transID", ""));
        ((TextView) findViewById(R.id.activity_store_checkout_customer)).setText(prefs.getString(PREF + "customerName", "") + "\n"
                + prefs.getString(PREF + "customerPhone", "") + "\n" + prefs.getString(PREF + "customerEmail", ""));
        ((TextView) findViewById(R.id.activity_store_checkout_total)).setText(getString(R.string.text_detail_currency) + " "
                + DIMOUtils.formatAmount(Integer.toString(cart.totalAmount)));
        ((DIMOButton) findViewById(R.id.activity_store_checkout_btn_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreCheckout2.this, InvoiceDetailActivity.class);
                // The merchant code goes in as the invoice ID, which InvoiceDetailActivity sends
                // to the server together with the amount.
                intent.putExtra("com.mivivel.PayByQR.intent.extra.invoiceID", merchantId);
                // Sent as a string, so a total of 37500 becomes "37500"; a non-null amount keeps
                // InvoiceDetailActivity from opening OfflineQRActivity.
                intent.putExtra("com.mivivel.PayByQR.intent.extra.originalAmount", Integer.toString(cart.totalAmount));
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the cancel that InvoiceDetailActivity leaves on back, keeps
        // this step open for another try.
        if (100 == resultCode || 102 == resultCode) {
            setResult(resultCode, data);
            finish();
        }
    }
}
