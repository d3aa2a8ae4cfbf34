/*
 * Loads an invoice by the ID passed in the launching intent, shows its merchant, amount and note,
 * and lets the user pay it after entering a PIN. loadInvoice and submitPayment both build a JSON
 * body from fixed values, two stored session strings and fields for the request. Each posts it
 * with ApiClient2.postSecure, whose start, success and finish callbacks switch among the progress,
 * invoice, info and success layouts. A successful payment sets paid, after which the back button
 * does nothing and the done button returns to MainActivity. The OK button on the info layout
 * brings back the invoice view for another try.
 */
package com.prilarel.paytren.Transaksi.Koins;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.model.TitledCodeRecord;
import com.prilarel.paytren.model.XorDecoderAf;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.BookingKeys;
import com.prilarel.paytren.model.PaymentDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends AppCompatActivity {
    LinearLayout progressLayout, infoLayout, invoiceLayout, successLayout;
    TextView merchantText, nominalText, noteText, infoText, payWithText, successInfoText, doneButton;
    Button okButton, payButton;
    Context context;
    PrefsManager session;
    DialogHelper dialog;
    RadioGroup paymentTypeGroup;
    Intent intent;

    /**
     * Set to true only by a successful payment response. While it is false, onBackPressed asks for
     * confirmation; once it is true, back presses are ignored.
     */
    boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        context = this;
        session = new PrefsManager(context);
        dialog = new DialogHelper(context);
        intent = getIntent();

        merchantText = findViewById(R.id.tv_merchant);
        nominalText = findViewById(R.id.tv_nominal);
        noteText = findViewById(R.id.tv_ket);
        infoText = findViewById(R.id.tv_info);
        invoiceLayout = findViewById(R.id.ll_invoice);
        paymentTypeGroup = findViewById(R.id.rg_jenis);
        infoLayout = findViewById(R.id.ll_info);
        progressLayout = findViewById(R.id.ll_progress);
        successLayout = findViewById(R.id.ll_success);
        successInfoText = findViewById(R.id.tv_infosuccess);
        payWithText = findViewById(R.id.tv_popay);
        doneButton = findViewById(R.id.btn_success);
        okButton = findViewById(R.id.btn_ok);
        payButton = findViewById(R.id.btn_bayar);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN is read from the dialog's field when the positive button fires, so the
                // request is built only after the user confirms.
                dialog.showPinInputDialog(getString(R.string.input_pin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The payment type depends on which radio button is checked; any other
                        // button, or none, gives the second value.
                        String type = paymentTypeGroup.getCheckedRadioButtonId() == R.id.rb_poypay ? "" : "";
                        submitPayment(type, dialog.getPinField().getText().toString());

                    }
                });
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and
                // finishes the activities above it, this one included.
                startActivity(new Intent(InvoiceActivity.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                );
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns from an error message to the invoice view so the user can try the
                // payment again.
                invoiceLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
            }
        });

        // The invoice request starts as soon as the screen opens, using the ID from the intent
        // extra, which is null if the extra is absent.
        loadInvoice(intent.getStringExtra(""));

    }

    /**
     * Reads the same intent extra as loadInvoice, so the payment refers to the invoice that is on
     * screen.
     */
    void submitPayment(String type, final String pin) {
        JSONObject params = new JSONObject();
        // If any put fails, the exception is only logged and the request is still sent with the
        // fields set so far.
        try {
            params.put(PaymentDetail.decode(""), XorDecoderAf.decode(""));
            params.put(PaymentDetail.decode(""), session.getString2(""));
            params.put(XorDecoderAf.decode(""), session.getString2(""));
            params.put(PaymentDetail.decode(""), intent.getStringExtra(""));
            params.put(XorDecoderAf.decode(""), type);
            params.put(PaymentDetail.decode(""), pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient2.postSecure(context, XorDecoderAf.decode(""), params.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                // Hides the invoice and info layouts while the request runs; onFinish later hides
                // the progress layout.
                infoLayout.setVisibility(View.GONE);
                invoiceLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The status is compared ignoring case. On a match the success layout shows
                    // the server's message; otherwise the info layout shows the error text.
                    if (obj.getString(BookingExtras.decode("")).equalsIgnoreCase(Delimiter.decode(""))) {
                        paid = true;
                        successLayout.setVisibility(View.VISIBLE);
                        successInfoText.setText(obj.getString(BookingExtras.decode("")));

                    } else {
                        infoLayout.setVisibility(View.VISIBLE);
                        infoText.setText(obj.getString(Delimiter.decode("")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                // Hides the progress layout; whichever layout onSuccess made visible stays on
                // screen.
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the invoice details. On a matching status the invoice layout is filled from a nested
     * object; otherwise the info layout shows the server's message.
     */
    void loadInvoice(String id) {
        JSONObject params = new JSONObject();
        try {
            params.put(PaymentDetail.decode(""), XorDecoderAf.decode(""));
            params.put(PaymentDetail.decode(""), session.getString2(""));
            params.put(XorDecoderAf.decode(""), session.getString2(""));
            params.put(PaymentDetail.decode(""), id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient2.postSecure(context, XorDecoderAf.decode(""), params.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                infoLayout.setVisibility(View.GONE);
                invoiceLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getString(TitledCodeRecord.decode("")).equalsIgnoreCase(BookingKeys.decode(""))) {
                        invoiceLayout.setVisibility(View.VISIBLE);
                        merchantText.setText(obj.getJSONObject(TitledCodeRecord.decode("")).getString(BookingKeys.decode("")));
                        // The amount is read as an int and formatted by AppUtils.formatNominal. A
                        // value that cannot be read as an int throws JSONException, and the fields
                        // after it are left unset.
                        nominalText.setText(AppUtils.formatNominal(obj.getJSONObject(TitledCodeRecord.decode("")).getInt(BookingKeys.decode(""))));
                        noteText.setText(obj.getJSONObject(TitledCodeRecord.decode("")).getString(BookingKeys.decode("")));
                        // The text from the nested object is joined with a fixed suffix before it
                        // is shown.
                        payWithText.setText(obj.getJSONObject(TitledCodeRecord.decode("")).getString(BookingKeys.decode("")) + TitledCodeRecord.decode(""));

                    } else {
                        infoLayout.setVisibility(View.VISIBLE);
                        infoText.setText(obj.getString(BookingKeys.decode("")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving is only possible through the confirmation dialog while the invoice is unpaid
        if (!paid)
            dialog.showNegativeConfirmDialog(PaymentDetail.decode(""), XorDecoderAf.decode(""),
                    PaymentDetail.decode(""), XorDecoderAf.decode(""),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Closes only this activity and returns to whichever screen launched
                            // it.
                            finish();
                        }
                    });
    }
}
