/*
 * Runs the bank-transfer deposit screen for logged-in users, who choose a deposit type, pick a
 * bank, enter an amount and confirm with a PIN. onCreateView keeps two parallel bank lists,
 * transfer and e-pin, each with its own adapter. Both share one ListView, and the radio group
 * decides which adapter is attached. The item-click and continue handlers work on whichever
 * adapter is attached at the time. A secure POST replaces both lists with server data, while
 * default entries are filled in right after the request goes out. Validation on continue gates
 * submitDeposit, which asks for the PIN, sends the deposit and swaps the form for transfer
 * instructions in a WebView.
 */
package com.prilarel.paytren.Transaksi.deposit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.DepositHistoryFragment;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.UI.ViewUtil;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorStringDecoder;
import com.prilarel.paytren.adapter.BankAdapter;
import com.prilarel.paytren.adapter.XorStrings;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.BookingKeys;
import com.prilarel.paytren.model.FieldKeys;
import com.prilarel.paytren.model.FragmentItem;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.PaymentReceipt;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.RssItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositBankFragment extends Fragment {

    ListView bank_list;
    EditText nominal_et;
    RadioGroup rg_jenisdep;
    Button btn_lanjutkan, btn_lanjutkan2;
    DialogHelper dialog;
    PrefsManager session;
    ApiClient apiClient;
    LinearLayout ll_main, ll_info;
    TextView tv_info;
    WebView webView;

    Context context;
    /**
     * Adapters over transferBanks and epinBanks respectively. They are created near the end of
     * onCreateView, and the server success handler notifies them, so it relies on the reply
     * arriving after they exist.
     */
    BankAdapter bankAdapter, epinAdapter;
    /**
     * Read from preferences. A level of 2 or more lifts the upper bound checked on continue and
     * raises the typing cap from 100000 to 100000000.
     */
    int user_level;

    /**
     * Mutated in place and then signalled through the adapters, which hold these same list
     * objects, so the fields must not be reassigned.
     */
    ArrayList<BankItem> transferBanks = new ArrayList<>();
    ArrayList<BankItem> epinBanks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();

        dialog = new DialogHelper(context);
        session = new PrefsManager(context);
        apiClient = new ApiClient(context);


        // When not logged in, the login prompt is returned at once and nothing below runs, so
        // every view field and adapter stays null.
        boolean is_login = session.getBoolean2("");
        View view;

        if (is_login) {
            view = inflater.inflate(R.layout.fragment_dep_transfer, container, false);
        } else {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }


        rg_jenisdep = (RadioGroup) view.findViewById(R.id.rg_jenisdep);
        bank_list = (ListView) view.findViewById(R.id.lv_bank);
        nominal_et = (EditText) view.findViewById(R.id.et_nominal);
        btn_lanjutkan = (Button) view.findViewById(R.id.btn_lanjutkan);
        ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        webView = (WebView) view.findViewById(R.id.webview);
        btn_lanjutkan2 = (Button) view.findViewById(R.id.btn_lanjutkan2);
        btn_lanjutkan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).loadFragment(new DepositHistoryFragment());
            }
        });

        AuthPayload payload = new AuthPayload(context);
        payload.putString(RssItem.decode(""), FragmentItem.decode(""));
        ApiClient2.postSecure(context, "", payload.toString(),
                new ApiClient2.StartListener() {
                    @Override
                    public void onStart() {

                    }
                }, new ApiClient2.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The lists are rebuilt only when the status field matches. Any other
                            // reply leaves the default entries in place.
                            if (json.getString(IndexedLabel.decode("")).equalsIgnoreCase(ProductQuantity.decode(""))) {
                                transferBanks.clear();
                                epinBanks.clear();
                                JSONArray array = json.getJSONArray(IndexedLabel.decode(""));

                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject obj = array.getJSONObject(j);
                                    // Each bank starts with the BCA logo, which stays when the
                                    // code matches none of the three checks below.
                                    int drawable = R.drawable.logo_bca;
                                    BankItem bankItem;
                                    if (obj.getString(ProductQuantity.decode("")).equalsIgnoreCase(IndexedLabel.decode("")))
                                        drawable = R.drawable.logo_bni;
                                    else if (obj.getString(ProductQuantity.decode("")).equalsIgnoreCase(IndexedLabel.decode("")))
                                        drawable = R.drawable.logo_bri;
                                    else if (obj.getString(ProductQuantity.decode("")).equalsIgnoreCase(IndexedLabel.decode("")))
                                        drawable = R.drawable.logo_mandiri;

                                    // Each JSON entry produces two separate BankItem objects, one
                                    // per list. Selection is stored on the item, so choosing a
                                    // bank in one list does not mark it in the other.
                                    bankItem = new BankItem(
                                            obj.getString(ProductQuantity.decode("")),
                                            obj.getString(IndexedLabel.decode("")),
                                            obj.getString(ProductQuantity.decode("")),
                                            drawable,
                                            obj.getInt(IndexedLabel.decode(""))
                                    );
                                    epinBanks.add(bankItem);

                                    bankItem = new BankItem(
                                            obj.getString(ProductQuantity.decode("")),
                                            obj.getString(IndexedLabel.decode("")),
                                            obj.getString(ProductQuantity.decode("")),
                                            drawable,
                                            obj.getInt(IndexedLabel.decode(""))
                                    );
                                    transferBanks.add(bankItem);

                                    // Runs once per appended bank, so the visible list refreshes
                                    // after every row rather than once at the end.
                                    bankAdapter.notifyDataSetChanged();
                                    epinAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged. Because the lists were already
                            // cleared, they keep only the entries added before the failure.
                            e.printStackTrace();
                        }
                    }
                }, null, new ApiClient2.FinishListener() {
                    @Override
                    public void onFinish() {

                    }
                });

        // Fills both lists with the same four banks so the screen has content before the server
        // answers. The success handler clears these when it runs.
        transferBanks.clear();
        epinBanks.clear();
        transferBanks.add(new BankItem(RssItem.decode(""), FragmentItem.decode(""), RssItem.decode(""), R.drawable.logo_bca));
        transferBanks.add(new BankItem(FragmentItem.decode(""), RssItem.decode(""), FragmentItem.decode(""), R.drawable.logo_mandiri));
        transferBanks.add(new BankItem(RssItem.decode(""), FragmentItem.decode(""), RssItem.decode(""), R.drawable.logo_bni));
        transferBanks.add(new BankItem(FragmentItem.decode(""), RssItem.decode(""), FragmentItem.decode(""), R.drawable.logo_bri));

        epinBanks.add(new BankItem(RssItem.decode(""), FragmentItem.decode(""), RssItem.decode(""), R.drawable.logo_bca));
        epinBanks.add(new BankItem(FragmentItem.decode(""), RssItem.decode(""), FragmentItem.decode(""), R.drawable.logo_mandiri));
        epinBanks.add(new BankItem(RssItem.decode(""), FragmentItem.decode(""), RssItem.decode(""), R.drawable.logo_bni));
        epinBanks.add(new BankItem(FragmentItem.decode(""), RssItem.decode(""), FragmentItem.decode(""), R.drawable.logo_bri));

        user_level = session.getInt2("");
        bankAdapter = new BankAdapter(context, R.layout.list_pilihbank, transferBanks);
        epinAdapter = new BankAdapter(context, R.layout.list_pilihbank, epinBanks);
        // The transfer list is attached first and stays until the radio group reports a change.
        bank_list.setAdapter(bankAdapter);
        bank_list.setItemsCanFocus(false);
        rg_jenisdep.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the two known buttons swap the adapter; any other id leaves the current
                // list in place.
                if (i == R.id.rb_dep_trx)
                    bank_list.setAdapter(bankAdapter);
                else if (i == R.id.rb_dep_epin)
                    bank_list.setAdapter(epinAdapter);
            }
        });

        bank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is read from the clicked view, so the same handler serves whichever
                // list is attached.
                BankAdapter adapter = (BankAdapter) adapterView.getAdapter();
                BankItem item = adapter.getItem(i);

                // Status 1 banks are selectable: every row is deselected and then the clicked one
                // is selected, which keeps at most one selected per list. Status 0 shows an outage
                // dialog, and any other status does nothing.
                if (item.getStatus() == 1) {
                    for (int j = 0; j < adapterView.getCount(); j++) {
                        adapter.getItem(j).setSelected(false);
                    }

                    adapter.getItem(i).setSelected(true);
                    Log.d(ViewUtil.xorDecode(""), ApiClient.decode(""));
                    bankAdapter.notifyDataSetChanged();
                    epinAdapter.notifyDataSetChanged();
                } else if (item.getStatus() == 0) {
                    dialog.showTextDialog(ViewUtil.xorDecode(""), String.format(getString(R.string.bank_sedang_gangguan), item.getName()));
                }
            }
        });

        btn_lanjutkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is -1 when no deposit type is checked.
                int checkedRadioButtonId = rg_jenisdep.getCheckedRadioButtonId();
                boolean err = false;

                // Each check sets err and carries on, so several messages can appear from a single
                // tap.
                if (checkedRadioButtonId == -1) {
                    err = true;
                    dialog.showTextDialog(XorStrings.decode(""), getString(R.string.err_pilih_jenisDeposit));
                }

                String bank_code = "";
                BankAdapter adapter = (BankAdapter) bank_list.getAdapter();
                // Only the attached adapter is scanned, so a bank chosen in the other list counts
                // as no selection. The first selected row wins, and an empty bank_code means none
                // was selected.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).isSelected()) {
                        bank_code = adapter.getItem(i).getValue();
                        break;
                    } else
                        Log.d(ApiStrings.decode(""), XorStrings.decode("") + i + ApiStrings.decode("") + adapter.getItem(i).getValue());
                }

                if (bank_code.equalsIgnoreCase("")) {
                    err = true;
                    dialog.showTextDialog(XorStrings.decode(""), getString(R.string.silahkan_pilih_bank));
                }

                // The amount is stripped with the decoded pattern before parsing. Below 50000 is
                // always rejected, and above 100000 is rejected only when user_level is under 2.
                // For example, a stripped 150000 fails at level 1 and passes at level 2.
                if (nominal_et.getText().length() == 0) {
                    err = true;
                    nominal_et.setError(getString(R.string.required));
                } else {
                    if (Integer.parseInt(nominal_et.getText().toString().replaceAll(ApiStrings.decode(""), "")) < 50000) {
                        err = true;
                        dialog.showTextDialog(XorStrings.decode(""), getString(R.string.mindepo));
                    } else if (Integer.parseInt(nominal_et.getText().toString().replaceAll(ApiStrings.decode(""), "")) > 100000) {
                        if (user_level < 2) {
                            err = true;
                            dialog.showTextDialog(XorStrings.decode(""), getString(R.string.maxdepoa));
                        }
                    }
                }

                if (!err) {
                    // The amount goes to submitDeposit with its separators removed, the same way
                    // it was parsed for validation.
                    submitDeposit(bank_code, nominal_et.getText().toString().replaceAll(ApiStrings.decode(""), ""));
                }
            }
        });

        nominal_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Strips the display separators so the remaining digits can be parsed and
                    // regrouped.
                    String p = s.toString().replaceAll(MenuItem2.decode(""), "");

                    // The German locale groups thousands with a dot, so 1500000 is shown as
                    // 1.500.000.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

                    String result = null;
                    long i = AppUtils.parseAmount(p);
                    // The cap is 100000 for transfer deposits when user_level is under 2. It is
                    // 100000000 for higher levels or when the e-pin type is checked.
                    int max = 100000;
                    if (user_level >= 2) {
                        max = 100000000;
                    }

                    if (rg_jenisdep.getCheckedRadioButtonId() == R.id.rb_dep_epin) {
                        max = 100000000;
                    }

                    // Input over the cap is replaced by the cap and a toast explains it. For
                    // example, a level 1 user typing 250000 for a transfer sees 100.000.
                    if (i > max) {
                        result = formatter.format(max);
                        Toast t = Toast.makeText(context, context.getString(R.string.maxtrf) + BookingKeys.decode("") + result + MenuItem2.decode(""), Toast.LENGTH_LONG);
                        t.show();
                    } else {
                        result = formatter.format(Integer.parseInt(p));
                    }

                    // setText would fire this watcher again and loop, so it is detached while the
                    // formatted text is written back.
                    nominal_et.removeTextChangedListener(this);
                    nominal_et.setText(result);
                    nominal_et.addTextChangedListener(this);
                    // Puts the cursor back at the end, because setText resets it.
                    nominal_et.setSelection(nominal_et.getText().length());
                }

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        return view;
    }

    /**
     * Shows a masked numeric PIN dialog. On confirm, it sends the deposit with the bank code, the
     * stripped amount and two session values, then shows the reply as transfer instructions.
     */
    void submitDeposit(final String bank_code, final String amount) {
        final EditText pin = new EditText(context);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER);
        pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        dialog.showInputDialog(context.getString(R.string.dialog_input_pin), pin, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final String type;
                // The deposit type is read when the PIN is confirmed. Only the transfer button
                // maps to the first type; anything else, including the e-pin button, uses the
                // second.
                int checkedRadioButtonId = rg_jenisdep.getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.rb_dep_trx) {
                    type = FieldKeys.decode("");
                } else {
                    type = Attribute.decode("");
                }

                apiClient.requestDeposit(type, session.getString2(""), amount, bank_code, pin.getText().toString(), session.getString2(""), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            // The form is hidden and instructions are shown only when the status
                            // field matches. Other replies leave the screen unchanged.
                            if (json.getString(PaymentReceipt.decode("")).equalsIgnoreCase(XorStringDecoder.decode(""))) {
                                ll_main.setVisibility(View.GONE);
                                String t = "";
                                // Picks the label used in the instructions by comparing the chosen
                                // type against a decoded value.
                                if (type.equalsIgnoreCase(PaymentReceipt.decode("")))
                                    t = getString(R.string.transaksi);
                                else
                                    t = getString(R.string.epin);
                                ll_info.setVisibility(View.VISIBLE);

                                // Today's date in the device's default date format is inserted
                                // into the instructions.
                                Calendar c = Calendar.getInstance();
                                DateFormat df = DateFormat.getDateInstance();
                                String formattedDate = df.format(c.getTime());
                                // Fills the notif_please_transfer template with the label, reply
                                // fields, date and formatted amount, and loads it with the decoded
                                // MIME type and a null encoding.
                                webView.loadData(String.format(getString(R.string.notif_please_transfer), t, json.getString(XorStringDecoder.decode("")), formattedDate + PaymentReceipt.decode(""), AppUtils.formatAmount(json.getInt(XorStringDecoder.decode(""))), json.getString(PaymentReceipt.decode("")), json.getString(XorStringDecoder.decode(""))), PaymentReceipt.decode(""), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }
}
