/*
 * Loads one invoice from the SDK server on a background task, shows it, and on Pay passes its
 * fields on to TipActivity. InvoiceLoaderTask hands the reply to showInvoice, which ends in one of
 * four ways: the invoice shown with Pay visible, an error screen or custom-dialog result, a
 * hand-off to OfflineQRActivity, or a parse failure reported as code 14. Results from the screens
 * it opens come back through onActivityResult: 100 is passed up and 102 loads the invoice again.
 * finishWithResult always sets 100; back and the offline hand-off set no result themselves.
 */
package com.mivivel.PayByQR.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.utils.DIMOService;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.mivivel.PayByQR.view.DIMOButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the invoice of a scanned code from the SDK server (for an offline QR, with the amount the
 * user typed); Pay goes on to TipActivity. An offline QR without an amount goes to
 * OfflineQRActivity first, which hands its result to this screen's caller. The server's invoice
 * fields are named as TipActivity's extras; an error reply has errorCode (13: not an invoice) and
 * errorMessage.
 */
public class InvoiceDetailActivity extends SDKScreenActivity {

    private static final String EXTRA = "com.mivivel.PayByQR.intent.extra.";

    private PayByQRSDKListener listener;
    /**
     * Taken from the intent; originalAmount is null unless the caller supplies an amount, as
     * StoreCheckout2 does.
     */
    private String invoiceId, originalAmount;
    /**
     * Set from the last server reply and read by pay(); Pay is shown only after the reply has
     * parsed as an invoice.
     */
    private JSONObject invoice;
    private TextView merchantText, invoiceText, originalAmountText, discountText, paidAmountText;
    private DIMOButton payButton;
    private ProgressBar loader;

    @Override
    protected void onCloseSDK() {
        // Asks the caller to close as well, through result 100 with isCloseSDK set to true.
        finishWithResult(new Intent().putExtra(EXTRA + "isCloseSDK", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dimo_activity_invoice_detail);
        listener = PayByQRSDK.getListener();
        invoiceId = getIntent().getStringExtra(EXTRA + "invoiceID");
        originalAmount = getIntent().getStringExtra(EXTRA + "originalAmount");

        ((TextView) findViewById(R.id.header_bar_title)).setText(getString(R.string.text_header_title_invoice_detail));
        findViewById(R.id.header_bar_action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        merchantText = (TextView) findViewById(R.id.activity_invoice_detail_merchant);
        invoiceText = (TextView) findViewById(R.id.activity_invoice_detail_invoice_id);
        originalAmountText = (TextView) findViewById(R.id.activity_invoice_detail_original_amount);
        discountText = (TextView) findViewById(R.id.activity_invoice_detail_discount);
        paidAmountText = (TextView) findViewById(R.id.activity_invoice_detail_paid_amount);
        payButton = (DIMOButton) findViewById(R.id.activity_invoice_detail_btn_pay);
        loader = (ProgressBar) findViewById(R.id.activity_invoice_detail_loader);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // The first load; a 102 result runs a fresh task in the same way.
        new InvoiceLoaderTask().execute();
    }

    private class InvoiceLoaderTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            loader.setVisibility(View.VISIBLE);
            // Hidden during every load and shown again only when an invoice is displayed.
            payButton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns the raw reply text; a null reply is treated as no connection.
            return DIMOService.getInvoiceDetail(InvoiceDetailActivity.this, invoiceId, originalAmount);
        }

        @Override
        protected void onPostExecute(String result) {
            showInvoice(result);
        }
    }

    private void showInvoice(String result) {
        loader.setVisibility(View.GONE);
        // Null means no reply at all, reported as code 11 with the connection message and detail
        // joined.
        if (result == null) {
            showError(11, getString(R.string.error_connection_message) + " " + getString(R.string.error_connection_detail));
            return;
        }
        try {
            invoice = new JSONObject(result);
            // An error reply takes precedence over every other field.
            if (invoice.has("errorCode")) {
                showError(invoice.getInt("errorCode"), invoice.optString("errorMessage"));
            } else if (invoice.optBoolean("isOfflineQR") && originalAmount == null) {
                startActivity(new Intent(this, OfflineQRActivity.class).putExtra(EXTRA + "invoiceID", invoiceId)
                        .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                finish();
            } else {
                String currency = getString(R.string.text_detail_currency) + " ";
                // getString throws when merchantName, invoiceID, originalAmount or paidAmount is
                // missing, and that lands in the code 14 branch.
                merchantText.setText(invoice.getString("merchantName"));
                invoiceText.setText(invoice.getString("invoiceID"));
                originalAmountText.setText(currency + DIMOUtils.formatAmount(invoice.getString("originalAmount")));
                // The discount is optional and shows as 0 when absent.
                discountText.setText(currency + DIMOUtils.formatAmount(Integer.toString(invoice.optInt("amountOfDiscount"))));
                paidAmountText.setText(currency + DIMOUtils.formatAmount(invoice.getString("paidAmount")));
                payButton.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            showError(14, getString(R.string.error_JSON_parser));
        }
    }

    /** Code 11 is no connection, 13 an invalid QR code; with a custom dialog the caller shows it. */
    private void showError(int code, String description) {
        // With a custom dialog no SDK screen opens: this screen ends with result 100, and the
        // caller gets the code and text to show, with isCloseSDK false.
        if (PayByQRProperties.isUsingCustomDialog()) {
            finishWithResult(new Intent().putExtra(EXTRA + "isCloseSDK", false).putExtra(EXTRA + "isShowCustomDialog", true)
                    .putExtra(EXTRA + "customDialogCode", code).putExtra(EXTRA + "customDialogDesc", description));
        } else if (code == 11) {
            // Its result comes back under request 201; a result of 102 triggers a reload.
            startActivityForResult(new Intent(this, NoConnectionActivity.class), 201);
        } else {
            // Code 13 uses request 200 and the invalid-QR header; every other code, 14 included,
            // uses request 203 and the connection header. The request code also travels as an
            // extra.
            int requestCode = code == 13 ? 200 : 203;
            Intent intent = new Intent(this, FailedActivity.class);
            intent.putExtra(EXTRA + "errorHeader", getString(code == 13 ? R.string.error_invalid_qr : R.string.error_connection_header));
            intent.putExtra(EXTRA + "errorDetail", description);
            intent.putExtra(EXTRA + "requestCode", requestCode);
            startActivityForResult(intent, requestCode);
        }
    }

    private void pay() {
        Intent intent = new Intent(this, TipActivity.class);
        for (String key : new String[]{"invoiceID", "merchantName", "discountType", "programName", "terminalID", "msisdn"}) {
            // String fields are null when the reply lacks them.
            intent.putExtra(EXTRA + key, invoice.optString(key, null));
        }
        for (String key : new String[]{"originalAmount", "paidAmount", "numberOfCoupons", "amountOfDiscount", "pointsRedeemed",
                "amountRedeemed", "tipSuggestion", "tipProposition1", "tipProposition2", "traceNo", "batchNo", "adminFee", "merchantFee"}) {
            // Number fields are 0 when they are missing or not numeric.
            intent.putExtra(EXTRA + key, invoice.optInt(key));
        }
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the listener first, whatever its code.
        listener.callbackActivityResult(requestCode, resultCode, data);
        if (100 == resultCode) {
            // The child's data, such as isCloseSDK, goes up unchanged.
            finishWithResult(data);
        } else if (102 == resultCode) {
            // Retry after no connection.
            new InvoiceLoaderTask().execute();
        }
    }

    /** Result 100 with the extras that tell the caller whether to close the SDK or show a dialog. */
    private void finishWithResult(Intent data) {
        // StoreCheckout2 passes a 100 result on to its own caller.
        setResult(100, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller sees a cancel.
        listener.callbackUserHasCancelTransaction();
        finish();
    }
}
