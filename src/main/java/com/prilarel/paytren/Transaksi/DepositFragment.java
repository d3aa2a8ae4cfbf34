/*
 * Builds the deposit screen for a logged-in user. It has an amount field that regroups its digits
 * and clamps them to a limit on every edit, a radio choice between transaction and e-PIN deposit,
 * a virtual-account panel and buttons that open other screens. When the stored login flag is
 * false, the login prompt from ViewFactory replaces the whole screen and no field or listener is
 * bound. The deposit button calls submitDeposit, which checks the type and the amount, asks for a
 * PIN and then sends one of three requests, chosen by deposit type and payment method. Successful
 * transaction and e-PIN ticket responses end in a dialog that calls refreshData on the host cast
 * to MainActivity, so those paths need that activity as host.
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
import android.widget.TextView;
import android.widget.Toast;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder32Alt;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.WebViewActivity;
import com.prilarel.paytren.XorStrings;
import com.prilarel.paytren.model.ArticleFieldKeys;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.BluetoothEntry;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.FragmentItem;
import com.prilarel.paytren.model.MenuItem3;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.PaymentDetail;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.model.StringDecoder;
import com.prilarel.paytren.model.TextUnscrambler;
import com.prilarel.paytren.model.XorDecoderAl;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field below is assigned only in the logged-in branch of onCreateView, so
 * submitDeposit and the listeners depend on that branch having run.
 */
public class DepositFragment extends Fragment {

    /**
     * Read once when the view is created. The text watcher treats levels below 2 as limited to
     * 100,000 and submitDeposit treats levels above 1 as allowed 100,000,000, which splits the
     * integers the same way.
     */
    int userLevel;
    TextView vaNumberText;
    Button createVaButton;
    EditText amountInput;
    TextView maxDepositText;
    RadioGroup paymentMethodGroup;
    RadioGroup depositTypeGroup;
    LinearLayout epinLayout;
    LinearLayout jenisDepoLayout;
    Spinner jenisSpinner;
    View rootView;
    Context context;
    PrefsManager prefManager;
    ApiClient apiService;
    DialogHelper dialogHelper;
    /**
     * Backing list for the spinner, filled in onCreateView with a prompt entry followed by the two
     * deposit kinds.
     */
    ArrayList<String> depositOptions = new ArrayList<>();
    /**
     * Picks between the full deposit layout and the login prompt by the stored login flag, then
     * wires every listener on the full layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        prefManager = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);
        apiService = new ApiClient(context);
        if (prefManager.getBoolean2("PREF_LOGIN")) {
            rootView = inflater.inflate(R.layout.fragment_isi_deposit, null, false);
            userLevel = prefManager.getInt2("PREF_LEVEL");
            prefManager.getString2("PREF_USERID");
            amountInput = rootView.findViewById(R.id.et_nominal_transfer);
            maxDepositText = rootView.findViewById(R.id.textView11);
            vaNumberText = rootView.findViewById(R.id.tv_va);
            createVaButton = rootView.findViewById(R.id.btn_create_va);
            jenisSpinner = rootView.findViewById(R.id.sp_jenisdepo);
            jenisDepoLayout = rootView.findViewById(R.id.ll_jenisDepo);
            depositTypeGroup = rootView.findViewById(R.id.rg_jenisDeposit);
            paymentMethodGroup = rootView.findViewById(R.id.rg_paymentmethod);
            epinLayout = rootView.findViewById(R.id.ll_metodepembayaran);
            depositOptions.add(context.getString(R.string.jenis_deposit));
            depositOptions.add(context.getString(R.string.deposit_transaksi));
            depositOptions.add(context.getString(R.string.depoepin));
            // Shows the payment-method row only for an e-PIN deposit. submitDeposit reads
            // paymentMethodGroup only on that path, so the row hidden for transaction deposits
            // never shapes a request.
            depositTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    switch (checkedId){
                        case R.id.rb_epin:
                            epinLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.rb_transaksi:
                            epinLayout.setVisibility(View.GONE);
                            break;
                    }
                }
            });
            // Focus goes to the amount field so the user can start typing straight away.
            amountInput.requestFocus();
            ArrayAdapter spinnerAdapter = new ArrayAdapter(context, R.layout.list_spinner, depositOptions);
            jenisSpinner.setAdapter(spinnerAdapter);
            maxDepositText.setText(getResources().getString(R.string.maksimum_deposit_full));

            Button saveDeposit = rootView.findViewById(R.id.btn_deposit);
            saveDeposit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // Login is checked again at click time because the flag is read from
                    // preferences and may differ from when the view was built. Logging in is
                    // started from the host activity with request code 300, so the result goes to
                    // that activity and not to this fragment.
                    if (prefManager.getBoolean2("PREF_LOGIN"))
                        submitDeposit();
                    else {
                        Snackbar.make(p1, R.string.silahkan_login, Snackbar.LENGTH_LONG)
                                .setAction(R.string.masuk, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                                    }
                                }).show();
                    }
                }
            });

            rootView.findViewById(R.id.btn_inforek).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // The target fragment is passed to DockActivity by class name, and the host
                    // activity's transition is then replaced with the move-up animation.
                    startActivity(new Intent(context, com.prilarel.paytren.DockActivity.class).putExtra("fragment", AccountInfoFragment.class.getName()));
                    ((Activity) context).overridePendingTransition(R.anim.move_up, R.anim.fade_out_50);
                }
            });

            rootView.findViewById(R.id.btn_historidep).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    startActivity(new Intent(context, HistoriDepositActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.move_up, R.anim.fade_out_50);
                }
            });
            // Keeps the amount shown with German-locale grouping, which uses dots, and capped at
            // the current limit after each edit.
            amountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // nothing to do here
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // nothing to do here
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An emptied field is left as it is, so parseInt never sees an empty string
                    // here.
                    if (s.length() > 0) {
                        // Strips the characters matched by the decoded pattern so the grouped text
                        // can be parsed as a plain integer. parseInt throws on any non-digit left
                        // over and on values past the int range.
                        String cleanString = s.toString().replaceAll(StringDecoder.decode(""), "");

                        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
                        int amount = Integer.parseInt(cleanString);
                        int maxAmount;
                        // The same limits as in submitDeposit: 100,000 below level 2, 100,000,000
                        // from level 2 and for any e-PIN deposit. For example, at level 1 with a
                        // transaction deposit, typing 150000 turns the text into 100.000 and shows
                        // a toast naming that cap.
                        if (userLevel < 2){
                            maxAmount = 100000;
                        } else {
                            maxAmount = 100000000;
                        }
                        if (depositTypeGroup.getCheckedRadioButtonId() == R.id.rb_epin)
                            maxAmount = 100000000;
                        String formatted;
                        // An amount over the cap is replaced by the cap itself, so the field can
                        // never hold more than the limit. Otherwise the typed value is regrouped,
                        // for example 1234567 becomes 1.234.567.
                        if (amount > maxAmount) {
                            formatted = nf.format(maxAmount);
                            Toast.makeText(context, context.getString(R.string.maxtrf) + Passenger.decode("") + formatted + StringDecoder.decode(""), Toast.LENGTH_LONG).show();
                        }
                        else
                            formatted = nf.format(Integer.parseInt(cleanString));
                        // The watcher is detached during setText, or the replacement would call
                        // afterTextChanged again and reformat in a loop. The cursor is then moved
                        // to the end because setText resets it.
                        amountInput.removeTextChangedListener(this);
                        amountInput.setText(formatted);
                        amountInput.addTextChangedListener(this);
                        amountInput.setSelection(amountInput.getText().length());
                    }
                }
            });

// VA
            if (!prefManager.getString2("").isEmpty()) {
                vaNumberText.setText(TextUnscrambler.decode("") + prefManager.getString2(""));
                createVaButton.setVisibility(View.GONE);
            } else {
                createVaButton.setVisibility(View.VISIBLE);
            }
            createVaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // The body carries a fixed field, the stored user id and the stored token. A
                    // JSONException is only printed, so the request still goes out with whichever
                    // keys were added.
                    JSONObject create = new JSONObject();
                    try {
                        create.put(BankKeys.decode(""), XorDecoderAl.decode(""));
                        create.put(BankKeys.decode(""), prefManager.getString2("PREF_USERID"));
                        create.put(XorDecoderAl.decode(""), prefManager.getString2("PREF_TOKEN"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The start and finish callbacks pair the wait dialog with its dismissal. The
                    // error callback takes no action of its own.
                    ApiClient2.postSecure(context, "https://api.deposit.example/va/bnis/", create.toString(), new ApiClient2.StartListener() {
                        @Override
                        public void onStart() {
                            dialogHelper.showWaitDialog();
                        }
                    }, new ApiClient2.SuccessListener() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The status field is compared, ignoring case, with a fixed value.
                                // On a match, confirming the dialog reloads the profile, stores
                                // one value from its nested object in preferences and refreshes
                                // MainActivity. Any other status is shown in a plain info dialog.
                                if (jsonObject.getString(Product.decode("")).equalsIgnoreCase(XorDecoder32Alt.decode(""))){
                                    dialogHelper.showConfirmDialog(getString(R.string.info), jsonObject.getString(Product.decode("")), XorDecoder32Alt.decode(""), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            apiService.loadProfile(prefManager.getString2("PREF_USERID"), prefManager.getString2("PREF_TOKEN"), new ApiClient.ResponseCallback() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject json = new JSONObject(response);
                                                        prefManager.setString("", json.getJSONObject(ArticleFieldKeys.decode("")).getString(Session.decode("")));
                                                        ((MainActivity) context).refreshData();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });
                                        }
                                    });
                                } else {
                                    dialogHelper.showTextDialog(getString(R.string.info), jsonObject.getString(Product.decode("")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new ApiClient2.ErrorListener() {
                        @Override
                        public void onError() {

                        }
                    }, new ApiClient2.FinishListener() {
                        @Override
                        public void onFinish() {
                            dialogHelper.dismissProgress();
                        }
                    });
                }
            });

            rootView.findViewById(R.id.tv_whatva).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // Opens WebViewActivity with one fixed extra pair, so the page to show is
                    // chosen by that extra alone.
                    Intent i = new Intent(context, WebViewActivity.class).putExtra(PaymentDetail.decode(""), DepositItem.decode(""));
                    startActivity(i);
                }
            });
        }
        else
            rootView = ViewFactory.createLoginPrompt(context, inflater, container);

        return rootView;
    }

    /**
     * Validates the deposit type and the amount, then opens a PIN dialog. Every request is sent
     * from that dialog's click listener and not from this method directly.
     */
    public void submitDeposit() {
        int selectedId = depositTypeGroup.getCheckedRadioButtonId();

        // RadioGroup reports -1 when no button is checked, so the user is told to pick a deposit
        // type before anything else is checked.
        if (selectedId == -1){
            new DialogHelper(getActivity()).showTextDialog(context.getString(R.string.jenisdepo), context.getString(R.string.qpilihdepo));
            return;
        }
        // Clears any earlier error before the field is checked again.
        amountInput.setError(null);
        String jumlah = amountInput.getText().toString();

        // An empty field skips to the else branch, which sets an error on the field and moves
        // focus to it.
        if (!TextUtils.isEmpty(jumlah) && !jumlah.contentEquals("")) {
            // The grouping added by the text watcher is stripped before parsing, for example
            // 250.000 becomes 250000.
            int depoAmount = Integer.parseInt(jumlah.replaceAll(BluetoothEntry.decode(""), ""));
            // The limit starts at 100,000 and rises to 100,000,000 for an e-PIN deposit or a level
            // above 1. The minimum is 50,000 in every case. For example, a level 1 transaction
            // deposit of 200.000 gives 200000 > 100000 and shows the maxdepoa message.
            int maxAmount = 100000;
            if (selectedId == R.id.rb_epin)
                maxAmount = 100000000;
            if (userLevel > 1){
                maxAmount = 100000000;
            }
            if (depoAmount < 50000){
                dialogHelper.showTextDialog(context.getString(R.string.isidepo), context.getString(R.string.mindepo));
            } else if (depoAmount > maxAmount) {
                // The message is chosen by level alone, so an e-PIN deposit at level 1 that passes
                // 100,000,000 still gets the maxdepoa text.
                if (userLevel > 1)
                    dialogHelper.showTextDialog(context.getString(R.string.isidepo), context.getString(R.string.maxdepoisi));
                else
                    dialogHelper.showTextDialog(context.getString(R.string.isidepo), context.getString(R.string.maxdepoa));
            } else {
                // The PIN field takes digits only and is masked by the password transformation.
                final EditText pinField = new EditText(context);
                pinField.setInputType(InputType.TYPE_CLASS_NUMBER);
                pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), pinField, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedId is the value captured when the dialog opened, while the
                        // amount is read from the field again when the dialog is confirmed.
                        if (selectedId == R.id.rb_transaksi) {
                            // Sends the amount with its grouping stripped, together with the PIN,
                            // user id and token. The response's ticket text is shown, and
                            // confirming it refreshes MainActivity.
                            apiService.requestTransactionDeposit(prefManager.getString2("PREF_USERID"), amountInput.getText().toString().replaceAll(ViewFactory.xorDecode(""), ""), pinField.getText().toString(),prefManager.getString2("PREF_TOKEN"), new ApiClient.ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject loginJson = new JSONObject(response);
                                        dialogHelper.showConfirmDialog(context.getString(R.string.tiketdepo), loginJson.getString(XorStrings.decodeXor("")), context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((MainActivity) context).refreshData();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (selectedId == R.id.rb_epin) {
                            // For an e-PIN deposit the checked payment method picks the route.
                            // rb_alfa sends an encrypted JSON request and opens its result in a
                            // web view, and any other choice, including none checked, goes through
                            // requestEpinDeposit.
                            if (paymentMethodGroup.getCheckedRadioButtonId() == R.id.rb_alfa) {
                                JSONObject kirim = new JSONObject();
                                AppUtils appUtils = new AppUtils();
                                try {
                                    kirim.put(MenuItem3.decode(""), ViewFactory.xorDecode(""));
                                    kirim.put(MenuItem3.decode(""), prefManager.getString2("PREF_USERID"));
                                    kirim.put(ViewFactory.xorDecode(""), prefManager.getString2("PREF_TOKEN"));
                                    kirim.put(MenuItem3.decode(""), amountInput.getText().toString().replaceAll(ViewFactory.xorDecode(""), ""));
                                    kirim.put(MenuItem3.decode(""), ViewFactory.xorDecode(""));
                                    kirim.put(MenuItem3.decode(""), ViewFactory.xorDecode(""));
                                    kirim.put(MenuItem3.decode(""), ViewFactory.xorDecode(""));
                                    // The device id from AppUtils is sent with the user id, token,
                                    // amount and PIN in the same body.
                                    kirim.put(MenuItem3.decode(""), appUtils.getDeviceId(context));
                                    kirim.put(ViewFactory.xorDecode(""), MenuItem3.decode(""));
                                    kirim.put(ViewFactory.xorDecode(""), pinField.getText().toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // As with virtual-account creation, the wait dialog opens on start
                                // and is dismissed on finish, and the error callback does nothing.
                                ApiClient2.postEncrypted(context, "https://api.deposit.example/h2h/2c2p/", kirim.toString(), new ApiClient2.StartListener() {
                                    @Override
                                    public void onStart() {
                                        dialogHelper.showWaitDialog();
                                    }
                                }, new ApiClient2.SuccessListener() {
                                    @Override
                                    public void onSuccess(String s) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            // The web view gets one fixed extra and one value
                                            // taken from the response. A response without that
                                            // field is only printed, and no screen opens.
                                            Intent i = new Intent(context, WebViewActivity.class)
                                                    .putExtra(ApiClient.decode(""), FragmentItem.decode(""))
                                                    .putExtra(ApiClient.decode(""), jsonObject.getString(FragmentItem.decode("")));
                                            startActivity(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new ApiClient2.ErrorListener() {
                                    @Override
                                    public void onError() {

                                    }
                                }, new ApiClient2.FinishListener() {
                                    @Override
                                    public void onFinish() {
                                        dialogHelper.dismissProgress();
                                    }
                                });
                            } else {
                                // Goes through ApiClient instead of ApiClient2, and on success
                                // shows a ticket dialog the same way the transaction path does.
                                apiService.requestEpinDeposit(prefManager.getString2("PREF_USERID"), amountInput.getText().toString().replaceAll(MenuItem3.decode(""), ""), pinField.getText().toString(), prefManager.getString2("PREF_TOKEN"),new ApiClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject loginJson = new JSONObject(response);
                                            dialogHelper.showConfirmDialog(context.getString(R.string.tiketdepo), loginJson.getString(CustomerOrder.decode("")), context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ((MainActivity) context).refreshData();
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

            }
        } else {
            // The error on the field explains the empty amount, and focus returns there for
            // correction.
            amountInput.setError(context.getString(R.string.masukannomdepo));
            amountInput.requestFocus();
        }
    }

}
