/*
 * Builds the screen for sending deposit balance to another member ID, and drives the transfer
 * through a chain of validation, server calls and dialogs. When the stored login flag is unset, it
 * returns a login prompt view instead of the form. Otherwise the amount field reformats itself
 * with German-style digit grouping and caps at 5,000,000. The transfer button checks the deposit
 * type, amount, destination and approval state, then asks ApiClient to look up the destination
 * member. A good lookup leads to a confirmation dialog, then a masked PIN dialog, then one of two
 * transfer requests chosen by the checked radio button; success ends in
 * MainActivity.onTransactionDone.
 */
package com.prilarel.paytren.Transaksi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.prilarel.paytren.DockActivity;
import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.CommissionLabels;
import com.prilarel.paytren.model.ContextKeys;
import com.prilarel.paytren.Utility.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the deposit transfer form; all of its work happens in listeners set up in
 * onCreateView, and session values are read from PrefsManager at the moment each listener runs.
 */
public class TransferDepositFragment extends Fragment {

    /**
     * Activity this fragment is attached to, captured in onCreateView; later code casts it to
     * Activity and MainActivity.
     */
    Context context;
    /**
     * Only set when the user is logged in; in the logged-out case onCreateView returns the login
     * prompt view directly and this stays as before.
     */
    View rootView;
    PrefsManager session;
    DialogHelper dialogHelper;
    Spinner depositTypeSpinner;
    EditText amountInput, destinationInput, noteInput;
    RadioGroup depositTypeGroup;
    LinearLayout depositTypeLayout;
    /**
     * Labels for depositTypeSpinner; the transfer logic itself reads the deposit type from
     * depositTypeGroup, not from this spinner.
     */
    ArrayList<String> depositTypeOptions = new ArrayList<>();
    Button transferButton;
    ApiClient transferApi;
    /**
     * Snapshots of the form taken on each transfer click and used by the validation checks in that
     * click.
     */
    String amountText, destinationId;

    /**
     * Inflates either a login prompt or the transfer form and wires every listener, so nothing
     * works until this has run. The listeners capture context, session and the views set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        session = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);

        // Gate on the stored login flag: a logged-out user sees only the login prompt view and
        // none of the listeners below are attached.
        if(!session.getBoolean2("PREF_LOGIN")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        } else {
            rootView = inflater.inflate(R.layout.fragment_transfer_deposit, container, false);

            depositTypeSpinner = (Spinner)  rootView.findViewById(R.id.sp_jenisdepo);
            amountInput = (EditText)        rootView.findViewById(R.id.et_jumlah_transfer);
            noteInput = (EditText)          rootView.findViewById(R.id.et_keterangan);
            depositTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_jenisDeposit);
            depositTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_jenisDepo);

            // One ApiClient serves the member check and both transfer requests triggered from this
            // screen.
            transferApi = new ApiClient(context);

            // The first entry is the prompt label, followed by the two deposit kinds, matching the
            // two radio choices used later.
            depositTypeOptions.add(context.getString(R.string.jenisdepo));
            depositTypeOptions.add(context.getString(R.string.transaksi));
            depositTypeOptions.add(context.getString(R.string.epin));
            ArrayAdapter depositAdapter = new ArrayAdapter(context, R.layout.list_spinner, depositTypeOptions);
            depositTypeSpinner.setAdapter(depositAdapter);

            // Keeps the amount field formatted as the user types, for example typing 1234567 shows
            // "1.234.567".
            amountInput.addTextChangedListener(new TextWatcher() {
                String amountString;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field is left alone, so clearing the amount does not trigger
                    // parsing or reformatting.
                    if (s.length() > 0) {
                        // Strips the grouping characters that the previous pass inserted, so that
                        // the digits can be parsed again.
                        amountString = s.toString().replaceAll(CommissionLabels.decode(""), "");
                        // The German number format groups thousands with dots, so 50000 becomes
                        // "50.000".
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
                        String formattedString;
                        // Amounts above 5,000,000 are replaced by the cap with a warning toast, so
                        // typing 6000000 leaves "5.000.000" in the field.
                        if(AppUtils.parseAmount(amountString) > 5000000) {
                            Toast.makeText(context, context.getString(R.string.maxtrfdepo), Toast.LENGTH_LONG).show();
                            formattedString = formatter.format(5000000);
                        } else {
                            formattedString = formatter.format(Integer.parseInt(amountString));
                        }

                        // setText would fire afterTextChanged again and loop forever, so the
                        // watcher is detached around the update and reattached after it.
                        amountInput.removeTextChangedListener(this);
                        amountInput.setText(formattedString);
                        amountInput.addTextChangedListener(this);
                        // Puts the cursor back at the end, since setText otherwise moves it to the
                        // start after every keystroke.
                        amountInput.setSelection(amountInput.getText().length());
                    }
                }
            });

            destinationInput = (EditText)  rootView.findViewById(R.id.et_tujuan_transfer);

            transferButton = (Button) rootView.findViewById(R.id.btn_transfer);
            // Validates the form in order, records the last failing field in focusView, and only
            // then decides whether to stop or to contact the server.
            transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reset errors.
                    destinationInput.setError(null);
                    amountInput.setError(null);

                    // The amount is kept with its grouping dots here; the minimum check below
                    // strips them before parsing.
                    amountText = amountInput.getText().toString();
                    destinationId = destinationInput.getText().toString().replaceAll(BankAccount.decode(""), "");
                    boolean cancel = false;
                    View focusView = null;
                    // Returns -1 when no radio button is checked; otherwise it is the view ID that
                    // later selects the transfer endpoint.
                    int depositType = depositTypeGroup.getCheckedRadioButtonId();

                    // Without a deposit type, only an explanatory dialog is shown and no other
                    // field is checked.
                    if (depositType == -1) {
                        dialogHelper.showTextDialog(context.getString(R.string.jenisdepo), context.getString(R.string.pjenisdepo));
                    } else {

                        // An empty amount is flagged, and the minimum check is skipped.
                        if (TextUtils.isEmpty(amountText)) {
                            focusView = amountInput;
                            cancel = true;
                            amountInput.setError(context.getString(R.string.masukannomdepo));
                        } else if (!session.getString2("PREF_IDSOURCE")
                                .equalsIgnoreCase(ItemRecord.decode(""))) {
                            // The 10,000 minimum applies only when the stored source preference
                            // does not match the value compared above. For example, "9.000" is
                            // parsed as 9000 and rejected.
                            if (Integer.parseInt(amountText.replaceAll(BankAccount.decode(""), "")) < 10000) {
                                focusView = amountInput;
                                cancel = true;
                                amountInput.setError(context.getString(R.string.mindepotrf));
                            }
                        }

                        // The destination is checked after the amount, so when both fail,
                        // focusView ends on the destination field.
                        if (TextUtils.isEmpty(destinationId)) {
                            focusView = destinationInput;
                            cancel = true;
                            destinationInput.setError(context.getString(R.string.masukanidtujuan));
                        } else if (destinationId.equalsIgnoreCase(session.getString2("PREF_USERID"))) {
                            focusView = destinationInput;
                            cancel = true;
                            destinationInput.setError(context.getString(R.string.idtidaksamatrf));
                        }

                        // When the stored approval state does not match, the transfer is blocked
                        // with a dialog and focus moves to the button itself.
                        if (!session.getString2("PREF_APPROVE").equalsIgnoreCase(ItemRecord.decode(""))) {
                            focusView = transferButton;
                            cancel = true;
                            dialogHelper.showTextDialog(BankAccount.decode(""), ItemRecord.decode(""));
                        }

                        // A cancel flag always comes with a focusView set by the same branch, so
                        // requestFocus here always has a target.
                        if (cancel) {
                            // There was an error; don't attempt transfer and focus the
                            // form field with an error.
                            focusView.requestFocus();
                        } else {
                            // Login is checked again at click time because the session may have
                            // ended after the view was built; the Snackbar action opens
                            // LoginActivity through MainActivity with request code 300.
                            if (!session.getBoolean2("PREF_LOGIN")) {
                                Snackbar.make(v, R.string.silahkan_login, Snackbar.LENGTH_LONG)
                                        .setAction(R.string.masuk, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ((MainActivity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                                            }
                                        })
                                        .show();
                            } else {

                                // Looks up the destination member with the session token; the
                                // reply decides between an info dialog and the confirmation flow.
                                transferApi.checkMember(destinationInput.getText().toString(), session.getString2("PREF_TOKEN"),
                                        new ApiClient.ResponseCallback() {
                                            @Override
                                            public void onResponse(String result) {
                                                try {
                                                    // Any JSON parse or missing-key error in this reply
                                                    // is only printed, so the user sees no dialog in
                                                    // that case.
                                                    final JSONObject response = new JSONObject(result);

                                                    String destinationName = response.getString(Invoice.decode(""));

                                                    // Label text for the deposit kind, chosen by the
                                                    // radio button checked at the time of the click.
                                                    String depoType = "";
                                                    if (depositType == R.id.rb_transaksi) { depoType = context.getString(R.string.transaksi); }
                                                    else { depoType = context.getString(R.string.epin); }

                                                    // An empty note adds nothing to the confirmation
                                                    // text; a non-empty note gets a label prefix and a
                                                    // separator.
                                                    String ket = noteInput.getText().toString();
                                                    if (!TextUtils.isEmpty(ket)) {
                                                        ket = context.getString(R.string.keterangan) + noteInput.getText().toString() + ContextKeys.decode("");
                                                    }

                                                    // A numeric field of the reply below 2 stops the
                                                    // transfer, for example 1 shows the failure info,
                                                    // which is built from two more reply fields.
                                                    if (Integer.parseInt(response.getString(Invoice.decode(""))) < 2) {
                                                        String infoString = context.getString(R.string.trfgagal) + ContextKeys.decode("")
                                                                + response.getString(Invoice.decode("")) + ContextKeys.decode("")
                                                                + response.getString(Invoice.decode("")) + ContextKeys.decode("")
                                                                + context.getString(R.string.mitrapengperdana);
                                                        dialogHelper.showTextDialog(context.getString(R.string.info), infoString);
                                                    } else {
                                                        // Shows the destination ID, the member name, the
                                                        // formatted amount and the note, and asks the user
                                                        // to continue or cancel before a PIN is requested.
                                                        dialogHelper.showNegativeConfirmDialog(context.getString(R.string.konftrfdepo),
                                                                context.getString(R.string.qtrf) + Invoice.decode("")
                                                                        + context.getString(R.string.qakantrf) + destinationInput.getText().toString()
                                                                        + context.getString(R.string.atasnama) + destinationName
                                                                        + context.getString(R.string.jumlah) + amountInput.getText().toString() + ContextKeys.decode("")
                                                                        + ket + Invoice.decode("")
                                                                        + context.getString(R.string.nlanjut),
                                                                context.getString(R.string.lanjutkan), context.getString(R.string.batal),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // The PIN field accepts digits only and is masked
                                                                        // like a password.
                                                                        final EditText pinInput = new EditText(context);
                                                                        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                                        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                                                        // The transfer request is sent only when the PIN
                                                                        // dialog is confirmed, using the PIN as typed.
                                                                        dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // The radio button ID captured at click time picks
                                                                                // the endpoint: the transaction deposit goes to
                                                                                // transferDeposit, and any other choice goes to
                                                                                // transferEpinDeposit.
                                                                                if(depositType == R.id.rb_transaksi) {
                                                                                    // The amount is sent with formatting characters
                                                                                    // removed, together with the sender ID, destination,
                                                                                    // note, token and PIN.
                                                                                    transferApi.transferDeposit(session.getString2("PREF_USERID"), destinationInput.getText().toString(),
                                                                                            amountInput.getText().toString().replaceAll(AuthPayload.decodeString(""), ""),
                                                                                            noteInput.getText().toString(), session.getString2("PREF_TOKEN"),
                                                                                            pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                                                                                                @Override
                                                                                                public void onResponse(String result) {
                                                                                                    try {
                                                                                                        final JSONObject response = new JSONObject(result);
                                                                                                        // The server's message is shown in a dialog whose
                                                                                                        // button tells MainActivity the transaction is
                                                                                                        // finished.
                                                                                                        dialogHelper.showConfirmDialog(context.getString(R.string.trfdepo),
                                                                                                                response.getString(ApiStrings.decode("")),
                                                                                                                context.getString(R.string.btnsv),
                                                                                                                new DialogInterface.OnClickListener() {
                                                                                                                    @Override
                                                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                                                        ((MainActivity) context).onTransactionDone();
                                                                                                                    }
                                                                                                                });
                                                                                                    } catch (JSONException e) {
                                                                                                        // An unreadable reply shows a generic failure dialog
                                                                                                        // under the transaction-deposit title.
                                                                                                        e.printStackTrace();
                                                                                                        dialogHelper.showTextDialog(context.getString(R.string.trfdepo), context.getString(R.string.trfgagal));
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                } else {
                                                                                    // Same request shape as the transaction branch, but
                                                                                    // for the e-PIN deposit endpoint, with the amount
                                                                                    // cleaned by a different pattern source.
                                                                                    transferApi.transferEpinDeposit(session.getString2("PREF_USERID"),
                                                                                            destinationInput.getText().toString(), amountInput.getText().toString().replaceAll(BankKeys.decode(""), ""),
                                                                                            noteInput.getText().toString(), session.getString2("PREF_TOKEN"),
                                                                                            pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                                                                                                @Override
                                                                                                public void onResponse(String result) {
                                                                                                    try {
                                                                                                        final JSONObject response = new JSONObject(result);
                                                                                                        // Shows the server's message under the e-PIN title;
                                                                                                        // confirming it ends the transaction through
                                                                                                        // MainActivity.
                                                                                                        dialogHelper.showConfirmDialog(context.getString(R.string.trfdepopin),
                                                                                                                response.getString(Invoice.decode("")),
                                                                                                                context.getString(R.string.btnsv),
                                                                                                                new DialogInterface.OnClickListener() {
                                                                                                                    @Override
                                                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                                                        ((MainActivity) context).onTransactionDone();
                                                                                                                    }
                                                                                                                });
                                                                                                    } catch (JSONException e) {
                                                                                                        // A reply that cannot be parsed shows the generic
                                                                                                        // failure text under the e-PIN title.
                                                                                                        e.printStackTrace();
                                                                                                        dialogHelper.showTextDialog(context.getString(R.string.trfdepopin), context.getString(R.string.trfgagal));
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                    }
                                                } catch (JSONException e) {
                                                    // A failed member-check parse is only logged; the
                                                    // form stays as it is and the user can tap transfer
                                                    // again.
                                                    e.printStackTrace();
                                                }
                                            }
                                        });


                            }

                        }
                    }
                }
            });

            // The history button opens DockActivity and passes the MutasiFragment class name as an
            // extra, presumably so that DockActivity can decide which screen to host.
            rootView.findViewById(R.id.btn_histori).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the history activity, then replaces the default transition with a
                    // slide-up and a partial fade.
                    startActivity(new Intent(context, DockActivity.class)
                        .putExtra(DialogHelper.decrypt(""), MutasiFragment.class.getName()));
                    ((Activity) context).overridePendingTransition(R.anim.move_up, R.anim.fade_out_50);
                }
            });
        }

        return rootView;
    }

    /**
     * Adds no behaviour beyond the framework's own resume handling.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
