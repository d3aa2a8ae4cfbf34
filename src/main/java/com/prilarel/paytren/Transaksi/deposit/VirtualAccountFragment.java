/*
 * Runs a deposit top-up screen through virtual accounts for a signed-in user. loadVirtualAccounts
 * fetches the payment banks and the account state from the server. It then shows either the top-up
 * form with history or the pending bill, with its amount, account number, bank icon, payment
 * instructions and expiry. The continue button checks the amount and then either asks for a PIN
 * and posts an encrypted request, or creates a virtual account for the chosen bank. The cancel
 * button cancels the pending account by vaId, which both bill-showing paths set.
 * loadVirtualAccounts is also rerun after a successful PIN top-up, after a cancel and from a
 * broadcast, and the broadcast receiver listens only between onResume and onPause.
 */
package com.prilarel.paytren.Transaksi.deposit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.UI.ViewUtil;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.Crypto;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.GroupAdapter;
import com.prilarel.paytren.adapter.BankAdapter;
import com.prilarel.paytren.adapter.VirtualAccountHistoryAdapter;
import com.prilarel.paytren.LocaleHelper;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.BookingKeys;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.FieldKeys;
import com.prilarel.paytren.model.KeyDecoder;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.Product2;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.TransactionRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualAccountFragment extends Fragment {


    /**
     * Set first in onCreateView from getActivity(). Every helper, request and dialog below needs
     * it, so no method here may run before onCreateView.
     */
    Context context;
    PrefsManager prefs;
    ApiClient apiClient;
    DialogHelper dialogs;


    ExpandableListView bankList;
    BankAdapter bankAdapter;
    GroupAdapter groupAdapter;
    VirtualAccountHistoryAdapter historyAdapter;
    /**
     * The request callbacks switch topUpLayout and billLayout opposite each other. vaLayout and
     * listLayout are only looked up.
     */
    LinearLayout vaLayout, listLayout, topUpLayout, billLayout;
    TextView tvVaTitle;
    TextView infoText;

    ListView bankListView, historyList;
    /**
     * Shared with bankAdapter. loadVirtualAccounts clears and refills this same list object, so
     * the adapter sees the new rows after notifyDataSetChanged without being rebuilt.
     */
    ArrayList<BankItem> bankItems = new ArrayList<>();
    /**
     * Backing list handed to groupAdapter for the expandable bank list.
     */
    ArrayList<TransactionRecord> groupItems = new ArrayList<>();
    /**
     * Shared with historyAdapter and refilled in place by loadHistory.
     */
    ArrayList<TransactionRecord> historyItems = new ArrayList<>();

    Button createButton, continueButton, cancelButton;
    EditText nominalInput;

    ImageView bankIcon;
    TextView nominalText, vaTransferText, numberText, expiredText;
    WebView tutorialWeb;

    /**
     * Id of the pending virtual account, written when a bill is shown by createVirtualAccount or
     * loadVirtualAccounts. The cancel button sends whatever value it holds at click time.
     */
    String vaId = "";

    /**
     * Built once in onCreateView and reused for every bank icon load: exact scaling, cached in
     * memory and on disk.
     */
    DisplayImageOptions imageOptions;

    /**
     * Kept so the broadcast receiver can build the login prompt later, long after onCreateView has
     * returned.
     */
    LayoutInflater layoutInflater;
    ViewGroup container;
    TextView historyTitle;
    /**
     * Builds the screen, wires all listeners and starts the first loadVirtualAccounts request.
     * context, dialogs, prefs and apiClient are assigned before the login check, so onResume and
     * onPause still work when only the login prompt is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        dialogs = new DialogHelper(context);
        prefs = new PrefsManager(context);
        layoutInflater = inflater;
        apiClient = new ApiClient(context);
        this.container = container;

        // The layout is inflated before the login check and is discarded if that check fails.
        View v = inflater.inflate(R.layout.fragment_virtual_account, container, false);

        // When the stored flag is false, the login prompt is returned in place of the layout. No
        // views, adapters or listeners are set up and no request is sent, so every view field
        // stays null in that case.
        if (!prefs.getBoolean2("")) {
            return ViewFactory.createLoginPrompt(context,inflater,container);
        }

        tvVaTitle = (TextView) v.findViewById(R.id.tv_va);
        vaLayout = (LinearLayout) v.findViewById(R.id.ll_va);
        listLayout = (LinearLayout) v.findViewById(R.id.ll_listva);
        infoText = (TextView) v.findViewById(R.id.tv_infova);
        createButton = (Button) v.findViewById(R.id.btn_create_va);
        bankList = (ExpandableListView) v.findViewById(R.id.elv_bank);
        nominalInput = (EditText) v.findViewById(R.id.et_nominal);
        continueButton = (Button) v.findViewById(R.id.btn_lanjutkan);
        topUpLayout = (LinearLayout) v.findViewById(R.id.ll_topupva);
        billLayout = (LinearLayout) v.findViewById(R.id.ll_tagihanva);
        expiredText = (TextView) v.findViewById(R.id.tv_expiredva);

        nominalText = (TextView) v.findViewById(R.id.tv_nominal);
        vaTransferText = (TextView) v.findViewById(R.id.tv_vatransfer);
        numberText = (TextView) v.findViewById(R.id.tv_nomor);
        historyTitle = (TextView) v.findViewById(R.id.tv_text_history);

        bankIcon = (ImageView) v.findViewById(R.id.iv_bank);
        tutorialWeb = (WebView) v.findViewById(R.id.wv_tutorial);

        bankListView = (ListView) v.findViewById(R.id.lv_va);
        historyList = (ListView) v.findViewById(R.id.lv_historyva);
        cancelButton  = (Button) v.findViewById(R.id.btn_batal);

        // Both adapters hold the field lists themselves, which is what lets the load methods
        // refresh them by clearing and refilling those lists.
        bankAdapter = new BankAdapter(context,R.layout.list_pilihbank,bankItems);
        historyAdapter = new VirtualAccountHistoryAdapter(context,R.layout.list_histori_va,historyItems);

        historyList.setAdapter(historyAdapter);

        new ArrayList<>();
        new ArrayList<>();

        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        // kode di bawah ini untuk mengatasi ketika expand group
        // lampirkan layout untuk header expand list
        groupAdapter = new GroupAdapter(context,groupItems);

        // The header is added before setAdapter, because older Android versions refuse a list
        // header added after the adapter.
        TextView header = new TextView(context);
        header.setText(R.string.keterangan_topup_menggunakan_va);

        bankList.addHeaderView(header);

        bankList.setAdapter(groupAdapter);

        // untuk mengatasi hanya satu group yang ke-expand
        bankList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one stays open. For example, expanding
                // group 2 of 4 collapses groups 0, 1 and 3.
                for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                    if (i != groupPosition)
                        bankList.collapseGroup(i);
                }
            }
        });


        // kode di bawah ini untuk mengatasi agar ketika sudah expand tidak bisa di collapse
        // saat diklik
        bankList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so an already expanded group cannot be
                // collapsed by tapping it. Returning false lets the default handling expand a
                // closed group, which then fires the collapse loop above.
                if (bankList.isGroupExpanded(groupPosition)) {
                    return true;
                }
                return false;
            }
        });

        AppUtils.setupInput(nominalInput);


        bankListView.setAdapter(bankAdapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is taken from the clicked list rather than the field, but both refer
                // to bankAdapter here.
                BankAdapter adapter = (BankAdapter) parent.getAdapter();
                BankItem bankItem = adapter.getItem(position);

                // Status 1 makes the bank selectable: it first clears the flag on all rows so
                // exactly one ends up selected. Status 0 shows a disruption message with the bank
                // name. Any other status is ignored.
                if (bankItem.getStatus() == 1) {
                    for (int i=0;i<parent.getCount();i++) {
                        adapter.getItem(i).setSelected(false);
                    }

                    bankItem.setSelected(true);
                    Log.d(DepositItem.decode(""), FieldKeys.decode(""));
                    bankAdapter.notifyDataSetChanged();
                }
                else if (bankItem.getStatus() == 0) {
                    dialogs.showMessage(DepositItem.decode(""), String.format(getString(R.string.bank_sedang_gangguan), bankItem.getBankName()));
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty field gets the required error, then an amount
                // under 10000 after stripping gets the minimum error. For example, an entry
                // parsing to 9999 is rejected and 10000 goes on to the bank check.
                if (nominalInput.getText().length()==0) {
                    nominalInput.setError(getString(R.string.required));
                }
                else if (AppUtils.parseAmount(nominalInput.getText().toString().replaceAll(Product2.decode(""),""))<10000) {
                    nominalInput.setError(getString(R.string.minimal_deposit_10000));
                }
                else {
                    // Takes the code of the first checked row and stops. An empty code afterwards
                    // means no row is checked.
                    String bankCode = "";
                    for (int i=0;i<bankAdapter.getCount();i++) {
                        if (bankAdapter.getItem(i).isChecked()) {
                            bankCode = bankAdapter.getItem(i).getCode();
                            break;
                        }
                    }

                    if (bankCode.isEmpty()) {
                        dialogs.showMessage(BookingKeys.decode(""), context.getString(R.string.pilih_metode_pembayaran));
                    }
                    else if (bankCode.equalsIgnoreCase(Product2.decode(""))) {
                        // The PIN field accepts digits only and masks them as they are typed.
                        final EditText input = new EditText(context);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

                        dialogs.showInputDialog(getString(R.string.masukkan_pin), input, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request carries the amount stripped the same way as in
                                // validation, the device id and the PIN typed into the dialog. A
                                // JSONException is only printed, so the request is still sent with
                                // whatever keys were put before the failure.
                                JSONObject json = new JSONObject();
                                AppUtils util = new AppUtils();
                                new Crypto();
                                try {
                                    json.put(FlightBookingDetails.xorDecode(""), BookingInfo.decode(""));
                                    json.put(FlightBookingDetails.xorDecode(""),prefs.getString2(""));
                                    json.put(BookingInfo.decode(""), prefs.getString2(""));
                                    json.put(FlightBookingDetails.xorDecode(""),nominalInput.getText().toString().replaceAll(BookingInfo.decode(""),""));
                                    json.put(FlightBookingDetails.xorDecode(""),BookingInfo.decode(""));
                                    json.put(FlightBookingDetails.xorDecode(""),BookingInfo.decode(""));
                                    json.put(FlightBookingDetails.xorDecode(""),BookingInfo.decode(""));
                                    json.put(FlightBookingDetails.xorDecode(""),util.getDeviceId(context));
                                    json.put(BookingInfo.decode(""),FlightBookingDetails.xorDecode(""));
                                    json.put(BookingInfo.decode(""),input.getText().toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The wait dialog shown in onStart is closed in onFinish, which
                                // keeps it from staying on screen after the call.
                                ApiClient2.postEncrypted(context, "",json.toString(), new ApiClient2.StartListener() {
                                    @Override
                                    public void onStart() {
                                        dialogs.showWaitDialog();
                                    }
                                }, new ApiClient2.SuccessListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            // On the success status the amount field is cleared
                                            // and loadVirtualAccounts redraws the screen. Any
                                            // other status shows the server's message. A response
                                            // that is not valid JSON is only logged.
                                            if (json.getString(StringXorDecoder.decode("")).equalsIgnoreCase(ViewUtil.xorDecode(""))) {
                                                nominalInput.setText("");
                                                loadVirtualAccounts();
                                            }
                                            else {
                                                dialogs.showMessage(StringXorDecoder.decode(""), json.getString(ViewUtil.xorDecode("")));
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
                                        dialogs.dismissProgress();
                                    }
                                });
                            }
                        });
                    }
                    else {
                        // Every other bank creates a virtual account, with the amount stripped the
                        // same way as in validation.
                        createVirtualAccount(bankCode,nominalInput.getText().toString().replaceAll(BookingKeys.decode(""), ""));
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel request runs only from the confirm button, and it uses vaId as it
                // stands when that button is pressed.
                dialogs.showConfirmDialog(getString(R.string.konfirmasi),getContext().getString(R.string.konfirmasi_pembatalan_top_up), LocaleHelper.decodeXor(""), ProductQuantity.decode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelVirtualAccount(vaId);
                    }
                });
            }
        });


        loadVirtualAccounts();

        return v;

    }

    /**
     * Registers the receiver each time the fragment becomes visible. The matching unregister in
     * onPause means it never receives while paused and is never registered twice.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter iff = new IntentFilter();
        iff.addAction("");
        iff.addAction("");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, iff);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Posts a cancel request for the given id. On the success status it shows an alert whose
     * button reloads the accounts and clears the amount field. Otherwise it shows the server's
     * message.
     */
    void cancelVirtualAccount(String vaId) {
        AuthPayload ap = new AuthPayload(context);
        ap.putString(JsonKeys.decode(""), BookingInfo.decode(""));
        ap.putString(JsonKeys.decode(""), vaId);


        ApiClient2.postSecure(context, "", ap.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                dialogs.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString(BankItem.decode("")).equalsIgnoreCase(MenuItem2.decode(""))) {
                       dialogs.showAlert(BankItem.decode(""),
                               json.getString(MenuItem2.decode("")),
                               false,BankItem.decode(""), new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               loadVirtualAccounts();
                               nominalInput.setText("");
                           }
                       });
                    }
                    else {
                        dialogs.showMessage(MenuItem2.decode(""),json.getString(BankItem.decode("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                dialogs.dismissProgress();
            }
        });
    }

    /**
     * Posts a request to create a virtual account for payMethod and nominal. On the success status
     * it switches to the bill panel and fills it from the first element of the returned array.
     * Unlike loadVirtualAccounts, it does not check isAdded before touching views.
     */
    void createVirtualAccount(final String payMethod,String nominal) {
        AuthPayload ap = new AuthPayload(context);
        ap.putString(BookingInfo.decode(""), JsonKeys.decode(""));
        ap.putString(BookingInfo.decode(""), payMethod);
        ap.putString(JsonKeys.decode(""), nominal);

        ApiClient2.postSecure(context, "",ap.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                dialogs.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    if (json.getString(KeyDecoder.decode("")).equalsIgnoreCase(ApiStrings.decode(""))) {
                        JSONArray jarray = json.getJSONArray(KeyDecoder.decode(""));

                        // The panels switch before the array element is read. If that read throws,
                        // the exception is caught and logged, and the bill panel stays visible
                        // showing its previous texts.
                        billLayout.setVisibility(View.VISIBLE);
                        topUpLayout.setVisibility(View.GONE);

                        JSONObject jobj = jarray.getJSONObject(0);
                        // The amount is read as an int and passed through AppUtils.formatRupiah
                        // for display.
                        nominalText.setText(AppUtils.formatRupiah(jobj.getInt(ApiStrings.decode(""))));
                        vaTransferText.setText(jobj.getString(KeyDecoder.decode("")));
                        vaId = jobj.getString("");
                        ImageLoader.getInstance().displayImage(jobj.getString(ApiStrings.decode("")),bankIcon,imageOptions);
                        // The instructions string is loaded straight into the WebView, with a MIME
                        // type taken from the response keys and no encoding.
                        tutorialWeb.loadData(jobj.getString(KeyDecoder.decode("")), ApiStrings.decode(""), null);

                        expiredText.setText(String.format(getString(R.string.va_expired), jobj.getString(KeyDecoder.decode(""))));
                    }
                    else {
                        dialogs.showMessage(ApiStrings.decode(""),json.getString(KeyDecoder.decode("")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                dialogs.dismissProgress();
            }
        });
    }

    /**
     * Fetches the bank list and the current account state, then redraws the whole screen. Each
     * callback checks isAdded, because a response can arrive after the fragment is detached, and
     * getString or view changes would then fail.
     */
    void loadVirtualAccounts() {
        AuthPayload ap = new AuthPayload(context);
        ap.putString(JsonKeys.decode(""), BookingInfo.decode(""));

        ApiClient2.postSecure(context, "",ap.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                if (isAdded())
                    dialogs.showLoading(getString(R.string.mohon_tunggu),false,3000);
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                if (isAdded()) {
                    try {
                        JSONObject json = new JSONObject(response);

                        if (json.getString(LocaleHelper.decodeXor("")).equalsIgnoreCase(ViewUtil.xorDecode(""))) {
                            JSONArray jarray = json.getJSONArray(LocaleHelper.decodeXor(""));

                            // The list is cleared and rebuilt from the server array. One fixed
                            // entry built here is then appended, so the list ends with it even
                            // when the server sends no banks.
                            bankItems.clear();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jobj = jarray.getJSONObject(i);
                                bankItems.add(new BankItem(jobj.getString(ViewUtil.xorDecode("")),
                                        jobj.getString(LocaleHelper.decodeXor("")),
                                        jobj.getString(ViewUtil.xorDecode("")),
                                        jobj.getString(LocaleHelper.decodeXor(""))));
                            }

                            bankItems.add(new BankItem(ViewUtil.xorDecode(""),
                                    LocaleHelper.decodeXor(""),
                                    ViewUtil.xorDecode(""),""));
                            bankAdapter.notifyDataSetChanged();
                            AppUtils.refreshList(bankListView);

                            // A state field picks the layout: one value shows the pending bill and
                            // another shows the top-up form. If neither matches, the panel
                            // visibility is left as it was.
                            if (json.getString(LocaleHelper.decodeXor("")).equalsIgnoreCase("")) {
                                billLayout.setVisibility(View.VISIBLE);
                                topUpLayout.setVisibility(View.GONE);

                                // The bill is read from the first element of the same array that
                                // filled bankItems above.
                                JSONObject jobj = jarray.getJSONObject(0);
                                nominalText.setText(AppUtils.formatRupiah(jobj.getInt(ViewUtil.xorDecode(""))));
                                vaTransferText.setText(jobj.getString(LocaleHelper.decodeXor("")));
                                vaId = jobj.getString("");
                                // When this field matches, the bank icon is hidden and the label
                                // changes to a bill number. The image load below still runs on the
                                // hidden view.
                                if (jobj.getString(ViewUtil.xorDecode("")).equalsIgnoreCase(LocaleHelper.decodeXor(""))) {
                                    bankIcon.setVisibility(View.GONE);
                                    numberText.setText(R.string.nomor_tagihan);
                                }

                                ImageLoader.getInstance().displayImage(jobj.getString(ViewUtil.xorDecode("")), bankIcon, imageOptions);
                                tutorialWeb.loadData(jobj.getString(LocaleHelper.decodeXor("")), ViewUtil.xorDecode(""), null);

                                expiredText.setText(String.format(getString(R.string.va_expired), jobj.getString(LocaleHelper.decodeXor(""))));
                            }
                            else if (json.getString(ViewUtil.xorDecode("")).equalsIgnoreCase("")) {
                                // The bill is hidden before the history request starts and the
                                // top-up form is shown right after. The history rows arrive later,
                                // in loadHistory's callback.
                                billLayout.setVisibility(View.GONE);

                                loadHistory();

                                topUpLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                if (isAdded()) {
                    dialogs.dismissProgress();
                }
            }
        });
    }

    /**
     * Fetches past virtual account transactions into historyItems. Each element becomes a
     * TransactionRecord built from 11 string fields, and a missing field throws, so the whole list
     * update is abandoned and only logged.
     */
    void loadHistory() {
        AuthPayload ap = new AuthPayload(context);
        ap.putString(BookingInfo.decode(""), JsonKeys.decode(""));

        ApiClient2.postSecure(context, "",ap.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                if (isAdded())
                    dialogs.showLoading(getString(R.string.mohon_tunggu),false,3000);
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                if (isAdded()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString(RuteModel.decode("")).equalsIgnoreCase(Category.decode(""))) {
                            JSONArray jarray = json.getJSONArray(RuteModel.decode(""));
                            historyItems.clear();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jobj = jarray.getJSONObject(i);

                                historyItems.add(new TransactionRecord(jobj.getString(""),
                                        jobj.getString(Category.decode("")),
                                        jobj.getString(RuteModel.decode("")),
                                        jobj.getString(Category.decode("")),
                                        jobj.getString(RuteModel.decode("")),
                                        jobj.getString(Category.decode("")),
                                        jobj.getString(RuteModel.decode("")),
                                        jobj.getString(Category.decode("")),
                                        jobj.getString(RuteModel.decode("")),
                                        jobj.getString(Category.decode("")),
                                        jobj.getString(RuteModel.decode(""))));
                            }

                            // The title is hidden when the history is empty. Nothing in this class
                            // makes it visible again, so it stays hidden after a later non-empty
                            // load.
                            if (historyItems.size()==0) {
                                historyTitle.setVisibility(View.GONE);
                            }

                            historyAdapter.notifyDataSetChanged();
                            // The adapter is notified only after the loop, so the list redraws
                            // once per response rather than once per row.
                            AppUtils.refreshList(historyList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                if (isAdded()) {

                    dialogs.dismissProgress();
                }
            }
        });
    }


    /**
     * Handles two broadcast actions while the fragment is resumed. The first, when its boolean
     * extra is false or absent, replaces all of the fragment's views with the login prompt built
     * from the stored inflater. The second shows an action dialog whose button reloads the
     * accounts, but only when one extra is present and another matches a fixed value.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("")) {
                boolean status = intent.getBooleanExtra("",false);
                if (!status) {
                    ViewGroup root = (ViewGroup) getView();
                    // Emptying the root before adding the prompt leaves the prompt as its only
                    // child.
                    root.removeAllViews();
                    root.addView(ViewFactory.createLoginPrompt(getActivity(),layoutInflater,root));
                }
                Log.d(ActionKeys.decode(""), ColumnStrings.decode("") + status);
            }
            else if (intent.getAction().equalsIgnoreCase("")) {

                if (intent.getStringExtra(ActionKeys.decode("")) != null) {
                    if (intent.getStringExtra(ColumnStrings.decode("")).equalsIgnoreCase(ActionKeys.decode(""))) {
                        dialogs.showActionDialog(ColumnStrings.decode(""),intent.getStringExtra(ActionKeys.decode("")),ColumnStrings.decode(""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadVirtualAccounts();
                            }
                        });
                    }
                }
            }
        }
    };
}
