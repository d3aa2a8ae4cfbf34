/*
 * Runs a multi-step donation screen where the user gives part of their commission or an amount
 * from their deposit. Tapping one of two option panels asks ApiClient for a balance, and on a
 * matching reply the first step is hidden and a choice panel is shown, whose radio groups fill the
 * shared amount fields. prosesPil1 and prosesPil2 check those amounts and show a statement panel,
 * then lanjutPer1 and lanjutPer2 ask for a PIN, send the donation and reveal a success panel on a
 * matching reply. Because the amounts are set by listeners and read by later handlers, a choice
 * must be made before its process and confirm steps run. The View-taking methods switch panels
 * back and forth, and closing or pressing back returns to MainActivity.
 */
package com.prilarel.paytren.Afiliasi.BulanSedekah;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.Utility.XorDecoder32Alt;
import com.prilarel.paytren.model.RouteRecord;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.ExtraKeys;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.CommissionLabels;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.Contact;
import com.prilarel.paytren.model.Invoice;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SedekahNasionalActivity extends AppCompatActivity {

    /**
     * Panels of the flow; the handlers move between steps only by setting these to GONE or
     * VISIBLE, never by starting new screens.
     */
    LinearLayout choice1Layout, choice2Layout, success1Layout, success2Layout,
            reduceCommissionLayout, reduceDepositLayout,
            statement1Layout, statement2Layout, step1Layout, option1Layout, option2Layout;
    TextView statement1Text, statement2Text;
    WebView webView;
    ProgressBar progressBar;
    EditText freeAmountInput;
    TextView totalCommissionText, totalDepositText, depositSedekahText,
            nominalCommissionText, depositText, commissionDepositText;
    RadioGroup commissionGroup, depositGroup, freeGroup;
    LinearLayout mainLayout;
    Button continueButton, closeButton;
    /**
     * Read through getString2 to fill the two statement texts before a donation is confirmed.
     */
    PrefsManager formatHelper;
    /**
     * German grouping puts dots between thousands, so 100000 is shown as 100.000 in every amount
     * label.
     */
    NumberFormat numberFormat;
    DecimalFormat decimalFormat;
    Context context;
    DialogHelper dialogHelper;
    ApiClient apiClient;

    /**
     * Address loaded into the web view once, during onCreate.
     */
    String url = "";
    /**
     * Taken from the commission-check reply and sent back with donateCommission, so the commission
     * path needs a successful check first.
     */
    String transactionId;
    /**
     * fullCommission and depositAmount hold balances from the checks, totalAmount is the
     * commission share to send, and sedekahAmount is the deposit amount to send.
     */
    int fullCommission, depositAmount, commissionAmount, sedekahAmount, totalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset on every creation so no amount from an earlier instance reaches the validation or
        // the donation calls.
        transactionId = "";
        fullCommission = 0;
        depositAmount = 0;
        commissionAmount = 0;
        sedekahAmount = 0;
        totalAmount = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sedekah_nasional);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
        // The cast relies on getNumberInstance returning a DecimalFormat for this locale.
        decimalFormat = (DecimalFormat) numberFormat;
        context = SedekahNasionalActivity.this;
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        formatHelper = new PrefsManager(context);

        progressBar = findViewById(R.id.progressBar1);
        webView = findViewById(R.id.wv_sdkh);
        freeAmountInput = findViewById(R.id.edfree);
        continueButton = findViewById(R.id.btnlanjutkan);
        closeButton = findViewById(R.id.btntutup);

        commissionDepositText = findViewById(R.id.komisidepo);
        totalCommissionText = findViewById(R.id.sdkhtotalkomisi);

        depositSedekahText = findViewById(R.id.deposdkh);

        statement1Text = findViewById(R.id.pernyataan1);
        statement2Text = findViewById(R.id.pernyataan2);
        nominalCommissionText = findViewById(R.id.nomsedekahkomisi);
        depositText = findViewById(R.id.depo);

        mainLayout = findViewById(R.id.ll_utama);
        step1Layout = findViewById(R.id.ll_step1);
        option1Layout = findViewById(R.id.ll_pil1);
        option2Layout = findViewById(R.id.ll_pil2);
        choice1Layout = findViewById(R.id.ll_pilihan1);
        choice2Layout = findViewById(R.id.ll_pilihan2);
        success1Layout = findViewById(R.id.ll_suksespil1);
        success2Layout = findViewById(R.id.ll_suksespil2);
        reduceCommissionLayout = findViewById(R.id.ll_kurangkomisi);
        reduceDepositLayout = findViewById(R.id.ll_kurangdepo);
        statement1Layout = findViewById(R.id.ll_pernyataan1);
        statement2Layout = findViewById(R.id.ll_pernyataan2);

        commissionGroup = findViewById(R.id.rg_komisi);
        depositGroup = findViewById(R.id.rg_depos);
        freeGroup = findViewById(R.id.rg_free);

        // Links clicked in the page stay in this view and show the progress bar until loading
        // finishes.
        webView.setWebViewClient(new SedekahWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // Finishing after the start keeps this screen out of the back stack.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent menuSedekah = new Intent(context, MenuSedekahActivity.class);
                startActivity(menuSedekah);
                finish();
            }
        });
        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply comes back as raw text and is parsed as JSON here; only two reply
                // values change the screen.
                apiClient.checkCommission(new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jor = new JSONObject(result);
                            // A matching status field opens the commission choice; the field names
                            // and values come from decoded strings.
                            if (jor.getString(RouteRecord.decode("")).equalsIgnoreCase(ActionKeys.decode(""))) {

                                step1Layout.setVisibility(View.GONE);
                                choice1Layout.setVisibility(View.VISIBLE);
                                // The balance arrives as a string; for example 200000 is stored
                                // and shown as 200.000 in the label below.
                                fullCommission = Integer.parseInt(jor.getString(RouteRecord.decode("")));
                                commissionDepositText.setText(ActionKeys.decode("") + decimalFormat.format(fullCommission) + RouteRecord.decode(""));
                                transactionId = jor.getString("");
                                // Registered inside the reply handler, so the fractions only work
                                // after a check succeeds; a RadioGroup keeps one listener, so a
                                // repeat check replaces it.
                                commissionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // The checked button's label picks the share: with
                                        // fullCommission 200000, the 0.75 option gives 150000, and
                                        // the cast truncates, so 0.25 of 10001 gives 2500.
                                        RadioButton checkedRadioButton = findViewById(commissionGroup.getCheckedRadioButtonId());
                                        if (checkedRadioButton.getText().toString().equalsIgnoreCase(CommissionLabels.decode(""))) {
                                            commissionAmount = fullCommission;
                                        } else if (checkedRadioButton.getText().toString().equalsIgnoreCase(ApiStrings.decode(""))) {
                                            commissionAmount = (int) (fullCommission * 0.75);
                                        } else if (checkedRadioButton.getText().toString().equalsIgnoreCase(CommissionLabels.decode(""))) {
                                            commissionAmount = (int) (fullCommission * 0.5);
                                        } else if (checkedRadioButton.getText().toString().equalsIgnoreCase(ApiStrings.decode(""))) {
                                            commissionAmount = (int) (fullCommission * 0.25);
                                        }
                                        // prosesPil1 checks this value and lanjutPer1 sends it.
                                        totalAmount = commissionAmount;
                                        totalCommissionText.setText(CommissionLabels.decode("") + decimalFormat.format(commissionAmount) + ApiStrings.decode(""));
                                    }
                                });
                            } else if (jor.getString(ActionKeys.decode("")).equalsIgnoreCase("")) {
                                step1Layout.setVisibility(View.GONE);
                                reduceCommissionLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                });
            }
        });

        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiClient.checkDeposit(new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jor = new JSONObject(result);
                            // Same pattern as the commission check, using the deposit-check reply.
                            if (jor.getString(ApiPath.decode("")).equalsIgnoreCase(Delimiter.decode(""))) {
                                step1Layout.setVisibility(View.GONE);
                                choice2Layout.setVisibility(View.VISIBLE);
                                // Kept as the upper limit that prosesPil2 enforces on the donated
                                // amount.
                                depositAmount = Integer.parseInt(jor.getString(ApiPath.decode("")));
                                depositText.setText(Delimiter.decode("") + decimalFormat.format(depositAmount) + ApiPath.decode(""));
                                // Picking a preset amount clears the previous amount and hides the
                                // free-amount field.
                                depositGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        sedekahAmount = 0;
                                        // Copies the id into freeGroup so the two groups act as
                                        // one choice; check returns early when the id is already
                                        // checked, which stops the two listeners from calling each
                                        // other without end.
                                        freeGroup.check(checkedId);
                                        // Comes after the check above because that call can run
                                        // freeGroup's listener, which shows the field; hiding it
                                        // here leaves it hidden.
                                        freeAmountInput.setVisibility(View.GONE);
                                        RadioButton checkedRadioButton = findViewById(depositGroup.getCheckedRadioButtonId());
                                        // Writes a diagnostic line to standard output; it does not
                                        // affect the amount.
                                        System.out.println(Contact.decode("") + checkedRadioButton.getText().toString().equalsIgnoreCase(BookingExtras.decode("")));
                                        // Labels map to fixed amounts of 100000, 50000 or 20000; a
                                        // label matching none leaves the amount at 0, which
                                        // prosesPil2 rejects unless the field yields digits.
                                        if (checkedRadioButton.getText().toString().equalsIgnoreCase(Contact.decode(""))) {
                                            sedekahAmount = 100000;
                                        } else if (checkedRadioButton.getText().toString().equalsIgnoreCase(BookingExtras.decode(""))) {
                                            sedekahAmount = 50000;
                                        } else if (checkedRadioButton.getText().toString().equalsIgnoreCase(Contact.decode(""))) {
                                            sedekahAmount = 20000;
                                        }
                                    }

                                });
                                // Choosing the free option zeroes the amount and opens an empty
                                // field, so the value comes only from what is typed next.
                                freeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        sedekahAmount = 0;
                                        depositGroup.check(checkedId);
                                        freeAmountInput.setVisibility(View.VISIBLE);
                                        freeAmountInput.requestFocus();
                                        // Clearing the text runs the watcher, which skips empty
                                        // text.
                                        freeAmountInput.setText("");
                                    }
                                });
                            } else if (jor.getString(Delimiter.decode("")).equalsIgnoreCase("")) {
                                step1Layout.setVisibility(View.GONE);
                                reduceDepositLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        });

        // Reformats the free amount with German thousands separators while typing
        freeAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is skipped so parseInt is never given an empty string.
                if (editable.length() > 0) {
                    String orgStr = editable.toString();
                    long longval;
                    String formatted;
                    // Text matching the decoded pattern is stripped before parsing, and the number
                    // is then reformatted, so typed digits 10000 come back as 10.000.
                    orgStr = orgStr.replaceAll(Passenger.decode(""), "");
                    NumberFormat format = NumberFormat.getNumberInstance(Locale.GERMAN);
                    DecimalFormat decimalFormat = (DecimalFormat) format;

                    // parseInt accepts only values within int range, even though the result is
                    // stored as a long.
                    longval = Integer.parseInt(orgStr);
                    formatted = decimalFormat.format(longval);
                    // Detaching the watcher before setText stops afterTextChanged from running
                    // again on its own output.
                    freeAmountInput.removeTextChangedListener(this);
                    freeAmountInput.setText(formatted);
                    freeAmountInput.addTextChangedListener(this);
                    // Replacing the text moves the cursor, so it is put back at the end for
                    // further typing.
                    freeAmountInput.setSelection(freeAmountInput.getText().length());
                }
            }
        });
    }

    /**
     * Goes back from the commission statement to the share choice, keeping the chosen totalAmount.
     */
    public void kembaliPer1(View view) {
        statement1Layout.setVisibility(View.GONE);
        choice1Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a masked numeric PIN dialog; confirming sends the PIN, transactionId and totalAmount
     * as a decimal string.
     */
    public void lanjutPer1(View view) {
        EditText pinInput = new EditText(context);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin),
                pinInput, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiClient.donateCommission(pinInput.getText().toString(), transactionId, Integer.toString(totalAmount), new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject jor = new JSONObject(result);
                                    // Only a matching status shows the success panel; any other
                                    // reply leaves the statement panel in place.
                                    if (jor.getString(RequestHelper.decrypt("")).equalsIgnoreCase(Invoice.decode(""))) {
                                        statement1Layout.setVisibility(View.GONE);
                                        success1Layout.setVisibility(View.VISIBLE);
                                        nominalCommissionText.setText(RequestHelper.decrypt("") + decimalFormat.format(totalAmount) + Invoice.decode(""));
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    // A reply that cannot be parsed shows a generic error dialog
                                    // instead of failing silently.
                                    dialogHelper.showTextDialog(getString(R.string.terjadi_kesalahan), getString(R.string.coba_beberapa_saat_lagi));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Hides both the deposit choice and the low-deposit panel, since either may be the one
     * showing.
     */
    public void kembali2(View view) {
        reduceDepositLayout.setVisibility(View.GONE);
        choice2Layout.setVisibility(View.GONE);
        step1Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Same as kembali2 for the commission path.
     */
    public void kembali1(View view) {
        reduceCommissionLayout.setVisibility(View.GONE);
        choice1Layout.setVisibility(View.GONE);
        step1Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the deposit amount and checks it before showing the statement: with depositAmount
     * 150000, 200000 is rejected, 0 is rejected and 100000 goes on.
     */
    public void prosesPil2(View view) {
        // Whenever the field yields non-empty text after stripping, its value replaces any preset
        // amount.
        String tempcom = freeAmountInput.getText().toString().replaceAll(JsonKeys.decode(""), "");
        if (!tempcom.isEmpty())
            sedekahAmount = Integer.parseInt(tempcom);
        boolean invalid = false;

        // Both checks run separately, so a single tap can show two dialogs.
        if (sedekahAmount == 0) {
            dialogHelper.showTextDialog(XorDecoder32Alt.decode(""), JsonKeys.decode(""));
            invalid = true;
        }
        if (sedekahAmount > depositAmount) {
            dialogHelper.showTextDialog(XorDecoder32Alt.decode(""), JsonKeys.decode(""));
            invalid = true;
        }
        if (!invalid) {
            // Diagnostic output only.
            System.out.println(XorDecoder32Alt.decode("") + sedekahAmount);
            // The statement joins decoded fragments, two stored preference values and the
            // formatted amount.
            statement2Text.setText(JsonKeys.decode("") +
                    formatHelper.getString2("") + XorDecoder32Alt.decode("") +
                    formatHelper.getString2("") + JsonKeys.decode("") +
                    decimalFormat.format(sedekahAmount) + XorDecoder32Alt.decode(""));
            choice2Layout.setVisibility(View.GONE);
            statement2Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like lanjutPer1, but sends only the PIN and sedekahAmount, with no transaction id.
     */
    public void lanjutPer2(View view) {
        EditText pinInput = new EditText(context);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin),
                pinInput, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiClient.donateDeposit(pinInput.getText().toString(), Integer.toString(sedekahAmount), new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject jor = new JSONObject(result);
                                    // On a matching status the formatted amount is shown and the
                                    // success panel replaces the statement.
                                    if (jor.getString(ActionKeys.decode("")).equalsIgnoreCase(ExtraKeys.decode(""))) {
                                        depositSedekahText.setText(ActionKeys.decode("") + decimalFormat.format(sedekahAmount) + ExtraKeys.decode(""));
                                        statement2Layout.setVisibility(View.GONE);
                                        success2Layout.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    dialogHelper.showTextDialog(getString(R.string.terjadi_kesalahan), getString(R.string.coba_beberapa_saat_lagi));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * totalAmount stays 0 until a share is picked, so pressing on without a choice shows the
     * dialog and stays put.
     */
    public void prosesPil1(View view) {
        boolean invalid = false;
        if (totalAmount <= 0) {
            invalid = true;
            dialogHelper.showTextDialog(JsonKeys.decode(""), XorDecoder32Alt.decode(""));
        }
        if (!invalid) {
            choice1Layout.setVisibility(View.GONE);
            statement1Layout.setVisibility(View.VISIBLE);
            statement1Text.setText(JsonKeys.decode("") +
                    formatHelper.getString2("") + XorDecoder32Alt.decode("") +
                    formatHelper.getString2("") + JsonKeys.decode("") +
                    decimalFormat.format(totalAmount) + XorDecoder32Alt.decode(""));
        }
    }

    /**
     * Goes back from the deposit statement to the amount choice without clearing sedekahAmount.
     */
    public void kembaliPer2(View view) {
        statement2Layout.setVisibility(View.GONE);
        choice2Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the first step for the main panel.
     */
    public void kembaliutama(View view) {
        step1Layout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * CLEAR_TOP brings back an existing MainActivity and drops the screens above it, and finish
     * removes this screen as well.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Close button; does the same as the back key.
     */
    public void tutup(View view) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Keeps navigation inside the web view and ties the progress bar to page loading.
     */
    public class SedekahWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            // Returning true marks the URL as handled here, since it was already loaded into the
            // same view.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner that shouldOverrideUrlLoading showed.
            progressBar.setVisibility(View.GONE);

        }
    }

}
