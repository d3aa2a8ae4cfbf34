/*
 * Shows a cash-withdrawal screen. The user picks a denomination, ticks the terms box and, if the
 * cached balance is larger than the chosen amount, enters a PIN that goes out with the request. A
 * successful reply swaps the request form for a token panel with the spaced-out code and a
 * countdown. requestToken, loadBalance and loadHistory run when the view is created and again when
 * a local broadcast arrives. They share fields: balance is written by loadBalance and read by the
 * process button, tokenCode is written by token replies and sent by cancelWithdraw, and
 * countDownTimer is replaced on each token reply. The receiver is live only between onResume and
 * onPause.
 */
package com.prilarel.paytren.Transaksi.deposit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.R;
import com.prilarel.paytren.TextDecoder;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder32Alt;
import com.prilarel.paytren.Utility.XorDecoder94;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.adapter.XorText;
import com.prilarel.paytren.adapter.SpinnerAdapter2;
import com.prilarel.paytren.adapter.VaHistoryAdapter;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.PaymentDetail;
import com.prilarel.paytren.model.PlainTextCodec;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.model.TransactionRecord;
import com.prilarel.paytren.model.XorLabels;
import com.prilarel.paytren.model.XorStrings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFragment extends Fragment{
    Spinner denomSpinner;
    CheckBox termsCheck;
    Button processButton;
    LinearLayout requestLayout;
    LinearLayout tokenLayout;
    TextView expiredText;
    TextView tokenText;
    Button cancelButton;
    Context context;

    /**
     * Index 0 is a placeholder built from R.string.nominal, which the process button treats as no
     * choice made. The value strings of the other entries are parsed with Integer.parseInt when
     * the button is pressed, so they must be plain integer text.
     */
    ArrayList<KeyValue> denominations = new ArrayList<KeyValue>();
    /**
     * Starts at 0, so until loadBalance's reply arrives the check in the process button fails for
     * any positive denomination and the insufficient-balance dialog shows instead of the PIN
     * prompt.
     */
    int balance = 0;

    DialogHelper dialogHelper;
    PrefsManager session;
    ApiClient apiService;

    FragmentManager fragmentManager;
    LayoutInflater inflater;
    ViewGroup container;

    /**
     * Set from each token reply and sent unchanged by cancelWithdraw, which sends its initial
     * value if no token reply has arrived yet.
     */
    String tokenCode = "";

    ListView historyList;
    /**
     * Holds at most one live timer: each token reply cancels the previous one before creating a
     * new one, and onDestroyView cancels it so no tick touches views that are gone.
     */
    CountDownTimer countDownTimer = null;

    /**
     * Reused across history loads; it is cleared on each successful reply and then handed to a
     * fresh VaHistoryAdapter.
     */
    ArrayList<Category> historyItems = new ArrayList<>();

    /**
     * Registered in onResume for two actions. One carries a login flag, the other triggers a full
     * refresh of the screen.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("")){
                // A missing extra reads as false, so a broadcast without the flag is treated as
                // logged out.
                boolean isLogin = intent.getBooleanExtra("", false);
                if(!isLogin){
                    // Every child of the fragment's root is removed, so the login prompt from
                    // ViewFactory becomes the only content of the screen.
                    ViewGroup root = (ViewGroup) getView();
                    root.removeAllViews();
                    root.addView(ViewFactory.createLoginPrompt(getActivity(), inflater, root));
                }
                Log.d(XorDecoder94.decode(""), XorStrings.decode("") + isLogin);
            }else if(intent.getAction().equalsIgnoreCase("")){
                // Same three loads as onCreateView, so the token panel, the balance used by the
                // process button and the history list are all refreshed together.
                requestToken();
                loadBalance();
                loadHistory();
                // The extra is checked for null before equalsIgnoreCase is called on it. A text
                // dialog with another extra's text appears only when the value matches.
                if(intent.getStringExtra(XorDecoder94.decode(""))!=null) {
                    if (intent.getStringExtra(XorStrings.decode("")).equalsIgnoreCase(XorDecoder94.decode(""))) {
                        dialogHelper.showTextDialog(XorStrings.decode(""), intent.getStringExtra(XorDecoder94.decode("")));
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Helpers and fields are set before the login check, so they exist even when the login
        // prompt is returned.
        context = getActivity();
        apiService = new ApiClient(context);
        session = new PrefsManager(context);
        fragmentManager = getFragmentManager();
        this.inflater = inflater;
        this.container = container;
        dialogHelper = new DialogHelper(context);

        // Inflated before the login check. When the session flag is false this view is discarded,
        // the widget fields stay null and none of the three loads run.
        View rootView = inflater.inflate(R.layout.fragment_withdraw, container, false);

        if (!session.getBoolean2("")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }

        denomSpinner = (Spinner) rootView.findViewById(R.id.sp_denom);
        processButton = (Button) rootView.findViewById(R.id.btn_proses);
        termsCheck = (CheckBox) rootView.findViewById(R.id.cb_tc);
        requestLayout = (LinearLayout) rootView.findViewById(R.id.ll_req_withdraw);
        tokenLayout = (LinearLayout) rootView.findViewById(R.id.ll_kodetariktunai);
        expiredText = (TextView) rootView.findViewById(R.id.tv_expired);
        tokenText = (TextView) rootView.findViewById(R.id.tv_kodetoken);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        historyList = (ListView) rootView.findViewById(R.id.lv_historiCashout);

        // The fragment instance and this list outlive the view, and onCreateView can run again for
        // the same instance. Clearing first keeps the list from piling up duplicate entries.
        denominations.clear();
        denominations.add(new KeyValue("", getString(R.string.nominal)));
        // Five selectable denominations follow the placeholder. Each value is parsed at the
        // balance check and sent by showPinDialog and requestToken.
        denominations.add(new KeyValue(AuthPayload.decodeString(""), TransactionRecord.decode("")));
        denominations.add(new KeyValue(AuthPayload.decodeString(""), TransactionRecord.decode("")));
        denominations.add(new KeyValue(AuthPayload.decodeString(""), TransactionRecord.decode("")));
        denominations.add(new KeyValue(AuthPayload.decodeString(""), TransactionRecord.decode("")));
        denominations.add(new KeyValue(AuthPayload.decodeString(""), TransactionRecord.decode("")));

        SpinnerAdapter2 denomAdapter = new SpinnerAdapter2(context, R.layout.list_spinner, denominations);
        denomSpinner.setAdapter(denomAdapter);

        // Both callbacks are empty, because the selection is read directly from the spinner when
        // the button is pressed.
        denomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: a denomination chosen, terms accepted, enough balance.
                // The first failure shows its dialog and stops.
                if (denomSpinner.getSelectedItemPosition() == 0) {
                    dialogHelper.showTextDialog(Session.decode(""), getString(R.string.pilih_denom));
                } else if (!termsCheck.isChecked()) {
                    dialogHelper.showTextDialog(FlightBookingDetails.xorDecode(""), getContext().getString(R.string.beri_tanda_pada_kotak_syarat_dan_ketentuan));
                } else {
                    // Strictly greater: with balance 100000 and a chosen value of 100000 the test
                    // is false, so an exact balance is reported as insufficient.
                    if (balance > Integer.parseInt(((KeyValue)denomSpinner.getSelectedItem()).getValue())) {
                        showPinDialog();
                    } else {
                        dialogHelper.showTextDialog(Session.decode(""), getContext().getString(R.string.saldo_tidak_cukup));
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button's listener is supplied, so cancelWithdraw runs only on
                // confirmation.
                dialogHelper.showNegativeConfirmDialog("", getString(R.string.confirm_cancel_cashout_message), getString(R.string.ya), getString(R.string.tidak), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogx, int i) {
                        cancelWithdraw();
                    }
                });
            }
        });

        // Runs while the spinner still shows position 0, so requestToken sends the placeholder
        // entry's value.
        requestToken();
        loadBalance();
        loadHistory();

        return rootView;
    }

    /**
     * The PIN field takes numbers only and is masked by PasswordTransformationMethod. The request
     * is built and posted only from the dialog's positive button.
     */
    void showPinDialog(){
        final EditText pinEdit = new EditText(context);
        pinEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        dialogHelper.showInputDialog(getString(R.string.masukkan_pin), pinEdit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If a put throws, the exception is only printed and the partly filled object is
                // still posted.
                JSONObject postData = new JSONObject();
                AppUtils appUtils = new AppUtils();

                try {
                    postData.put(XorDecoder32Alt.decode(""), IndexedLabel.decode(""));
                    postData.put(XorDecoder32Alt.decode(""), session.getString2(""));
                    postData.put(IndexedLabel.decode(""), session.getString2(""));
                    postData.put(XorDecoder32Alt.decode(""), ((KeyValue)denomSpinner.getSelectedItem()).getValue());
                    postData.put(IndexedLabel.decode(""), XorDecoder32Alt.decode(""));
                    postData.put(IndexedLabel.decode(""), XorDecoder32Alt.decode(""));
                    postData.put(IndexedLabel.decode(""), XorDecoder32Alt.decode(""));
                    postData.put(IndexedLabel.decode(""), appUtils.getDeviceId(context));
                    postData.put(XorDecoder32Alt.decode(""), IndexedLabel.decode(""));
                    // The PIN is read from the field at click time and sent as typed, with no
                    // length check.
                    postData.put(XorDecoder32Alt.decode(""), pinEdit.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient2.postEncrypted(context, "", postData.toString(), new ApiClient2.StartListener() {
                    @Override
                    public void onStart() {

                    }
                }, new ApiClient2.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // The outer test looks at the reply status: a failure shows the
                            // reply's message in a dialog. The inner test decides between showing
                            // the token panel and returning to the request form.
                            if (responseObj.getString(ApiClient.decode("")).equalsIgnoreCase(XorDecoder94.decode(""))) {
                                if (responseObj.getString(ApiClient.decode("")).equalsIgnoreCase("")) {
                                    tokenLayout.setVisibility(View.VISIBLE);
                                    requestLayout.setVisibility(View.GONE);

                                    String tokenCodeText = responseObj.getString(XorDecoder94.decode(""));
                                    tokenCode = responseObj.getString(ApiClient.decode(""));

                                    // Inserts a separator after each character of the token
                                    String tokenCodeSpaced = "";
                                    // Each character is followed by the separator, the last one
                                    // included. For a token "4821" the text becomes 4, sep, 8,
                                    // sep, 2, sep, 1, sep.
                                    for (int i = 0; i < tokenCodeText.length(); ++i) {
                                        tokenCodeSpaced = tokenCodeSpaced + tokenCodeText.charAt(i) + XorDecoder94.decode("");
                                    }

                                    tokenText.setText(tokenCodeSpaced);

                                    // Cancelling first keeps a second reply from leaving two
                                    // timers that both write expiredText and both fire onFinish.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }

                                    Log.e(ApiClient.decode(""), XorDecoder94.decode("") + responseObj.getLong(ApiClient.decode("")));

                                    // The duration comes from the reply and is used as
                                    // milliseconds, with a tick every 1000 ms.
                                    countDownTimer = new CountDownTimer(responseObj.getLong(XorDecoder94.decode("")), 1000) {
                                        @Override
                                        public void onTick(long millis) {
                                            // Gives minutes within the hour and seconds within the
                                            // minute. For 3,725,000 ms, toMinutes is 62 minus 60
                                            // gives 2, and toSeconds 3725 minus 3720 gives 5. Any
                                            // whole hours are dropped from the display.
                                            String hms = String.format(BookingInfo.decode(""),
                                                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                                                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                                            expiredText.setText(hms);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // On expiry the form returns and requestToken asks the
                                            // server again. If a code is still active, a new panel
                                            // and timer replace this one.
                                            dialogHelper.showTextDialog(ApiFieldKeys.decode(""), context.getString(R.string.kode_verifikasi_expired));

                                            requestLayout.setVisibility(View.VISIBLE);
                                            tokenLayout.setVisibility(View.GONE);

                                            requestToken();
                                        }
                                    };

                                    countDownTimer.start();
                                } else {
                                    requestLayout.setVisibility(View.VISIBLE);
                                    tokenLayout.setVisibility(View.GONE);
                                }
                            } else {
                                dialogHelper.showTextDialog(ApiClient.decode(""), responseObj.getString(XorDecoder94.decode("")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ApiClient2.ErrorListener() {
                    // Errors and completion are ignored here, and this request shows no progress
                    // dialog of its own.
                    @Override
                    public void onError() {

                    }
                }, new ApiClient2.FinishListener() {
                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts reach the receiver only while the
        // fragment is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("");
        intentFilter.addAction("");
        LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks and onFinish, which would otherwise write to views and start
        // requestToken after the view is torn down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Posts session values and the device id, with no denomination or token, and rebuilds the
     * history list from the reply.
     */
    void loadHistory() {
        JSONObject postData = new JSONObject();
        AppUtils appUtils = new AppUtils();

        try {
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), session.getString2(""));
            postData.put(AuthPayload.decodeString(""), session.getString2(""));
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), appUtils.getDeviceId(context));
            postData.put(AuthPayload.decodeString(""), TransactionRecord.decode(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient2.postEncrypted(context, "", postData.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {

            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e(LoginSnackbar.xorDecode(""), XorLabels.decode("") + response);

                    // Closes whatever progress dialog DialogHelper is showing, such as the wait
                    // dialog cancelWithdraw opens before calling this method.
                    dialogHelper.dismissProgress();

                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.getString(LoginSnackbar.xorDecode("")).equalsIgnoreCase(XorLabels.decode(""))) {
                        historyItems.clear();

                        JSONArray itemArray = responseObj.getJSONArray(LoginSnackbar.xorDecode(""));
                        // An empty array gives an empty list with a new adapter.
                        for (int i = 0; i < itemArray.length(); ++i) {
                            JSONObject itemObject = itemArray.getJSONObject(i);

                            // Five string fields per element go into Category in a fixed order. A
                            // missing field throws JSONException, which stops the loop before the
                            // adapter is replaced.
                            historyItems.add(new Category(
                                    itemObject.getString(XorLabels.decode("")),
                                    itemObject.getString(LoginSnackbar.xorDecode("")),
                                    itemObject.getString(XorLabels.decode("")),
                                    itemObject.getString(LoginSnackbar.xorDecode("")),
                                    itemObject.getString(XorLabels.decode(""))));
                        }

                        VaHistoryAdapter historyAdapter = new VaHistoryAdapter(context, R.layout.list_histori_va, historyItems);
                        historyList.setAdapter(historyAdapter);

                        // Runs after setAdapter, so it works on the rows just loaded.
                        AppUtils.setListViewHeight(historyList);
                    } else {
                        dialogHelper.showTextDialog(LoginSnackbar.xorDecode(""), responseObj.getString(XorLabels.decode("")));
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

            }
        });
    }

    /**
     * Sends the same fields as the PIN request except the PIN. The reply is handled exactly like
     * showPinDialog's success branch, so an active code found on refresh restores the token panel
     * and countdown. This method reads denomSpinner, so it must run only after onCreateView has
     * assigned the widgets.
     */
    void requestToken() {
        JSONObject postData = new JSONObject();
        AppUtils appUtils = new AppUtils();

        try {
            postData.put(AuthPayload.decodeString(""), TransactionRecord.decode(""));
            postData.put(AuthPayload.decodeString(""), session.getString2(""));
            postData.put(TransactionRecord.decode(""), session.getString2(""));
            postData.put(AuthPayload.decodeString(""), ((KeyValue)denomSpinner.getSelectedItem()).getValue());
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), appUtils.getDeviceId(context));
            postData.put(AuthPayload.decodeString(""), TransactionRecord.decode(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient2.postEncrypted(context, "", postData.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {

            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e(PaymentDetail.decode(""), ProductQuantity.decode(""));

                    // Dismisses any open progress dialog before the reply is parsed.
                    dialogHelper.dismissProgress();

                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.getString(PaymentDetail.decode("")).equalsIgnoreCase(ProductQuantity.decode(""))) {
                        if (responseObj.getString(PaymentDetail.decode("")).equalsIgnoreCase("")) {
                            tokenLayout.setVisibility(View.VISIBLE);
                            requestLayout.setVisibility(View.GONE);

                            String tokenCodeText = responseObj.getString(ProductQuantity.decode(""));
                            tokenCode = responseObj.getString(PaymentDetail.decode(""));

                            // Inserts a separator after each character of the token
                            String tokenCodeSpaced = "";
                            // Same spacing as in showPinDialog: every character, the last
                            // included, gets a trailing separator.
                            for (int i = 0; i < tokenCodeText.length(); ++i) {
                                tokenCodeSpaced = tokenCodeSpaced + tokenCodeText.charAt(i) + ProductQuantity.decode("");
                            }

                            tokenText.setText(tokenCodeSpaced);

                            // Replaces any running countdown, including one started from the PIN
                            // dialog, so only one timer drives expiredText.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }

                            Log.e(PaymentDetail.decode(""), ProductQuantity.decode("") + responseObj.getLong(PaymentDetail.decode("")));

                            countDownTimer = new CountDownTimer(responseObj.getLong(ProductQuantity.decode("")), 1000) {
                                @Override
                                public void onTick(long millis) {
                                    // Same minute and second split as in showPinDialog. For 59,000
                                    // ms the parts are 0 and 59.
                                    String hms = String.format(BalanceKeys.decode(""),
                                            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                                            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                                    expiredText.setText(hms);
                                }

                                @Override
                                public void onFinish() {
                                    dialogHelper.showTextDialog(TextDecoder.decodeXor(""), context.getString(R.string.kode_verifikasi_expired));

                                    requestLayout.setVisibility(View.VISIBLE);
                                    tokenLayout.setVisibility(View.GONE);

                                    // Asks the server again after expiry. This chains as long as
                                    // replies keep returning an active code.
                                    requestToken();
                                }
                            };

                            countDownTimer.start();
                        } else {
                            // The status was accepted but no active code was returned, so the
                            // request form is shown.
                            requestLayout.setVisibility(View.VISIBLE);
                            tokenLayout.setVisibility(View.GONE);
                        }
                    } else {
                        dialogHelper.showTextDialog(PaymentDetail.decode(""), responseObj.getString(ProductQuantity.decode("")));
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

            }
        });
    }

    /**
     * Sends tokenCode together with the session and device values. The wait dialog opens in
     * onStart and is dismissed by both the error and finish callbacks.
     */
    void cancelWithdraw() {
        JSONObject postData = new JSONObject();
        AppUtils appUtils = new AppUtils();

        try {
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), session.getString2(""));
            postData.put(AuthPayload.decodeString(""), session.getString2(""));
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), AuthPayload.decodeString(""));
            postData.put(TransactionRecord.decode(""), appUtils.getDeviceId(context));
            postData.put(AuthPayload.decodeString(""), TransactionRecord.decode(""));
            postData.put(AuthPayload.decodeString(""), tokenCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient2.postEncrypted(context, "", postData.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                dialogHelper.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // On success the form replaces the token panel and history is reloaded to show
                    // the cancelled withdrawal. Otherwise the reply's message is shown.
                    if (responseObj.getString(KeyValue.decode("")).equalsIgnoreCase(PlainTextCodec.decode(""))) {
                        tokenLayout.setVisibility(View.GONE);
                        requestLayout.setVisibility(View.VISIBLE);

                        loadHistory();
                    } else {
                        dialogHelper.showTextDialog(KeyValue.decode(""), responseObj.getString(PlainTextCodec.decode("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ApiClient2.ErrorListener() {
            @Override
            public void onError() {
                dialogHelper.dismissProgress();
            }
        }, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                dialogHelper.dismissProgress();
            }
        });
    }

    /**
     * Uses ApiClient.requestBalance with two session values. This is the only writer of balance
     * after the field's initial 0.
     */
    void loadBalance() {
        apiService.requestBalance(session.getString2(""), session.getString2(""), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Log.e(XorText.xorTransform(""), IndexedLabel.decode("") + response);

                DecimalFormat formatx = (DecimalFormat)NumberFormat.getNumberInstance(Locale.GERMAN);

                try {
                    JSONObject jObject = new JSONObject(response);
                    // The double is cast to int, dropping any fraction: 150000.75 becomes 150000.
                    // If parsing fails, balance keeps its previous value.
                    balance = (int)jObject.getDouble(XorText.xorTransform(""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
