/*
 * Lets the user move an amount from the first deposit balance (epinDepo) to the second (trxDepo).
 * onCreateView builds the views, starts an asynchronous deposit load, and wires an amount field
 * and a submit button. The load callback fills epinDepo, trxDepo and maxPindah, which the amount
 * field's watcher reads to cap the input and preview both balances after the move. The button asks
 * for a PIN in a dialog, sends the entered amount with it through ApiClient.submitPinDeposit,
 * shows the server's message and then calls the host activity's onBackPressed. Until the load
 * returns, all three numbers are zero, so any typed amount is rejected.
 */
package com.prilarel.paytren.Transaksi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BluetoothEntry;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder94;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PindahDepositFragment extends Fragment {
    PrefsManager prefs;
    ApiClient apiClient;
    Context context;
    TextView tvDepoEpin, tvDepoTrx;
    EditText etNominalPindah;
    /**
     * Balances and transfer ceiling, all zero until the loadDepositInfo callback overwrites them;
     * the text watcher reads them on every edit.
     */
    int epinDepo = 0, trxDepo = 0, maxPindah = 0;
    Button btnLanjutkan;
    DialogHelper dialogHelper;
    DecimalFormat formatter;

    public PindahDepositFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pindah_deposit, container, false);

        // init var
        context = getActivity();
        // German-locale number format, which groups thousands with dots, e.g. 1500000 prints as
        // "1.500.000"; shared by the labels and the amount field.
        formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
        apiClient = new ApiClient(context);
        prefs = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);


        tvDepoEpin = (TextView) rootView.findViewById(R.id.tv_depoEpin);
        tvDepoTrx = (TextView) rootView.findViewById(R.id.tv_depoTrx);
        // Shows zero balances at first; they are replaced once the deposit load returns.
        tvDepoEpin.setText(context.getString(R.string.rpi) + formatter.format(epinDepo));
        tvDepoTrx.setText(context.getString(R.string.rpi) + formatter.format(trxDepo));
        etNominalPindah = (EditText) rootView.findViewById(R.id.et_nominalPindah);

        etNominalPindah.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit: strips the ApiFieldKeys.decode pattern so the text can be
                // parsed, caps the amount, rewrites the field in grouped form and previews both
                // balances as if the amount had already moved.
                if (s.length() > 0) {
                    String orginal = s.toString().replaceAll(ApiFieldKeys.decode(""), "");
                    String formatu = "";
                    int sudahpindah = 0;
                    long nominalInput = AppUtils.parseAmount(orginal);
                    // Room left in the second balance is maxPindah minus trxDepo, and the cap is
                    // the smaller of that and epinDepo. Example: maxPindah 1000000 and trxDepo
                    // 700000 give 300000; with epinDepo 200000 the cap drops to 200000, so typing
                    // 250000 shows the limit toast and the field becomes "200.000".
                    sudahpindah = maxPindah - trxDepo;
                    if (sudahpindah > 0) {
                        if (epinDepo < sudahpindah) {//jika epin depo nya kurang dari target
                            sudahpindah = epinDepo;//ugunakan semuanya epin agar terpidnahkan
                        }
                        if (nominalInput > sudahpindah) {
                            formatu = formatter.format(sudahpindah);
                            Toast.makeText(context, context.getString(R.string.maxpindahdepo) + formatu + Passenger.decode(""), Toast.LENGTH_LONG).show();
                        } else {
                            // Within the cap the typed digits are only regrouped, e.g. 150000
                            // becomes "150.000".
                            formatu = formatter.format(Integer.parseInt(orginal));
                        }

                        // Reads the number back from the text just produced, so the balance
                        // preview uses the capped amount rather than the typed one; parseInt needs
                        // the replacement to leave only digits.
                        nominalInput = Integer.parseInt(formatu.replaceAll(ApiFieldKeys.decode(""), ""));

                        // The PREF_IDSOURCE preference decides whether the preview carries the
                        // R.string.rpi prefix.
                        if (prefs.getString2("PREF_IDSOURCE").contentEquals(Passenger.decode(""))) {
                            tvDepoEpin.setText(formatter.format(epinDepo - nominalInput));
                            tvDepoTrx.setText(formatter.format(trxDepo + nominalInput));
                        } else {
                            tvDepoEpin.setText(context.getString(R.string.rpi) + formatter.format(epinDepo - nominalInput));
                            tvDepoTrx.setText(context.getString(R.string.rpi) + formatter.format(trxDepo + nominalInput));
                        }
                    } else {
                        // No room left, which includes any time before the load returns, when all
                        // values are zero: formatu stays empty, so the field is cleared below and
                        // the balance labels keep their last text.
                        Toast.makeText(context, R.string.toast_error_pindah_deposit_saldo_melebihi_maks, Toast.LENGTH_LONG).show();
                    }

                    // The listener is detached while the field is rewritten; otherwise setText
                    // would call afterTextChanged again on the formatted text.
                    etNominalPindah.removeTextChangedListener(this);
                    etNominalPindah.setText(formatu);
                    etNominalPindah.addTextChangedListener(this);
                    // set cursor position
                    etNominalPindah.setSelection(etNominalPindah.getText().length());

                } else{
                    // Empty field: balances go back to the loaded values, shown without the
                    // R.string.rpi prefix.
                    tvDepoEpin.setText(formatter.format((epinDepo)));
                    tvDepoTrx.setText(formatter.format((trxDepo)));
                }
            }
        });

        btnLanjutkan = (Button) rootView.findViewById(R.id.btn_lanjutkan);
        btnLanjutkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount stops here with an error on the field. Otherwise a numeric,
                // masked EditText is shown in a dialog to collect the PIN.
                if (TextUtils.isEmpty(etNominalPindah.getText().toString())) {
                    etNominalPindah.setError(context.getString(R.string.masukanjumnom));
                    etNominalPindah.requestFocus();
                } else {
                    final EditText pinInput = new EditText(context);
                    pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs when the PIN dialog is confirmed: the amount is sent with the
                            // ColumnStrings.decode pattern removed, together with the PIN text as
                            // typed.
                            apiClient.submitPinDeposit(etNominalPindah.getText().toString().replaceAll(ColumnStrings.decode(""), ""), pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        // Shows the message field of the response. Acknowledging
                                        // it calls onBackPressed, which needs context to be an
                                        // Activity.
                                        dialogHelper.showConfirmDialog(context.getString(R.string.info), json.getString(Session.decode("")), context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((Activity) context).onBackPressed();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A response that is not valid JSON or lacks the message
                                        // field ends in a generic try-again dialog.
                                        dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });



        // load deposit
        apiClient.loadDepositInfo(prefs.getString2("PREF_USERID"), prefs.getString2("PREF_TOKEN"), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Overwrites the three values the watcher depends on. An amount typed before
                    // this point was checked against zeros and must be typed again to be checked
                    // against the loaded values.
                    JSONObject json = new JSONObject(response);
                    epinDepo = json.getInt(BluetoothEntry.decode(""));
                    trxDepo = json.getInt(XorDecoder94.decode(""));
                    maxPindah = json.getInt(BluetoothEntry.decode(""));
                    if (prefs.getString2("PREF_IDSOURCE").contentEquals(XorDecoder94.decode(""))) {
                        tvDepoEpin.setText(formatter.format(epinDepo));
                        tvDepoTrx.setText(formatter.format(trxDepo));
                    } else {
                        tvDepoEpin.setText(context.getString(R.string.rpi) + formatter.format(epinDepo));
                        tvDepoTrx.setText(context.getString(R.string.rpi) + formatter.format(trxDepo));
                    }
                } catch (JSONException e) {
                    // On a parse failure the error is only logged, and the values and labels stay
                    // as they were.
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }
}
