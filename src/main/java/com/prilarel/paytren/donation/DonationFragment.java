/*
 * Builds a donation screen. When a stored flag is not set it returns a login prompt; otherwise it
 * inflates a form with a donation-type spinner, a nominal spinner, a hidden free-amount field and
 * a history list. Two network calls fill the type spinner and the history list through callbacks.
 * Picking a type rebuilds the nominal choices from that type's data, and picking the
 * R.string.msdhl entry reveals the free-amount field. The type list and selectedType are shared
 * between the fetch callback, the spinner listener and submit(), which runs a confirm dialog, then
 * a PIN dialog, then the payment call.
 */
package com.prilarel.paytren.donation;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.SedekahHistoryAdapter;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.ActivityTags;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.ContextKeys;
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.MenuItem3;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.PaymentReceipt;
import com.prilarel.paytren.model.TransactionRecord;
import com.prilarel.paytren.model.XorStrings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationFragment extends Fragment {
    View rootView;
    ScrollView scrollView;
    ListView historyList;
    LinearLayout inputLayout;
    TextView descriptionText;

    Spinner nominalSpinner;
    Spinner typeSpinner;
    EditText amountInput;
    Button submitButton;

    /**
     * Rows for the history list, cleared and refilled each time the history response arrives.
     */
    ArrayList<NamedCodeItem> historyItems = new ArrayList<>();
    /**
     * Parsed donation types; entry i sits at typeSpinner position i + 1 because typeLabels starts
     * with the R.string.msdhp placeholder.
     */
    ArrayList<ActivityTags> donationTypes = new ArrayList<>();
    /**
     * Backing list for the nominal spinner, rebuilt in place at startup and on each type choice,
     * with the placeholder first and the R.string.msdhl entry last.
     */
    List<String> nominalOptions = new ArrayList<>();
    List<String> typeLabels = new ArrayList<>();

    PrefsManager session;
    ApiClient apiClient;
    DialogHelper dialog;

    Context context;
    /**
     * Stays null until a type is picked by the user or preselected by the fetch callback; submit()
     * refuses to continue while it is null.
     */
    ActivityTags selectedType;
    private String argument1;
    private String argument2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned first because the helpers below and every listener and callback read it.
        context = getActivity();
        session = new PrefsManager(context);
        apiClient = new ApiClient(context);
        dialog = new DialogHelper(context);
        // Returns early, so none of the views, listeners or fetches below are set up in this case.
        if (!session.getBoolean2("")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }
        rootView = inflater.inflate(R.layout.fragment_sedekah_umum, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        historyList = (ListView) rootView.findViewById(R.id.lv_historysedekah);
        inputLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputsedekah);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_keterangansedekah);
        nominalSpinner = (Spinner) rootView.findViewById(R.id.sp_nominal);
        typeSpinner = (Spinner) rootView.findViewById(R.id.sp_jenisSedekah);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so position p maps to donationTypes.get(p - 1);
                // for example position 2 selects donationTypes[1].
                if (position > 0) {
                    selectedType = donationTypes.get(position - 1);
                    descriptionText.setText(selectedType.getDescription());

                    nominalOptions.clear();
                    nominalOptions.add(context.getString(R.string.msdhp));
                    // The type's nominal options come as one string cut on the decoded separator;
                    // each piece becomes a spinner entry in the else branch below.
                    String[] nominals = selectedType.getNominalOptions().split(ContextKeys.decode(""));

                    // When the stored string matches the decoded value, a fixed set of three
                    // entries replaces the type's own options.
                    if (session.getString2("").equalsIgnoreCase(LicenseInfo.decode(""))) {
                        nominalOptions.add(ContextKeys.decode(""));
                        nominalOptions.add(LicenseInfo.decode(""));
                        nominalOptions.add(ContextKeys.decode(""));
                        nominalOptions.add(context.getString(R.string.msdhl));

                    } else {
                        for (String nominal : nominals) {
                            // An empty piece, as from two adjacent separators, is replaced by the
                            // type's default nominal, or by a decoded fallback when that default
                            // is empty too.
                            if (nominal.equalsIgnoreCase("")) {
                                if (selectedType.getDefaultNominal().equalsIgnoreCase("")) {
                                    nominalOptions.add(LicenseInfo.decode(""));
                                } else {
                                    nominalOptions.add(selectedType.getDefaultNominal());
                                }

                            } else {
                                nominalOptions.add(nominal);
                            }
                        }
                        // Added last in both branches; the nominal listener matches this exact
                        // text to show the free-amount field.
                        nominalOptions.add(context.getString(R.string.msdhl));
                    }

                    // A new adapter is set so the spinner shows the rebuilt list.
                    ArrayAdapter nominalAdapter = new ArrayAdapter<>(context, R.layout.list_spinner, nominalOptions);
                    nominalSpinner.setAdapter(nominalAdapter);
                } else {
                    // Choosing the placeholder clears the description but leaves the nominal list
                    // and selectedType as they were.
                    descriptionText.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        amountInput = (EditText) rootView.findViewById(R.id.et_sedekah);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Strips characters matching the decoded pattern, parses the rest and rewrites it
                // with German grouping; for example 12000 becomes 12.000.
                if (editable.length() > 0) {
                    String originalString = editable.toString().replaceAll(Dividers.decode(""), "");
                    // Parse string to integer
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
                    int longval = Integer.parseInt(originalString);
                    String formattedString = formatter.format(longval);

                    //setting text after format to EditText
                    amountInput.removeTextChangedListener(this);
                    amountInput.setText(formattedString);
                    amountInput.addTextChangedListener(this);
                    // Puts the caret after the last digit so typing continues at the end of the
                    // reformatted text.
                    amountInput.setSelection(amountInput.getText().length());
                }
            }
        });
        // Initial choices shown before any type is picked: placeholder, three decoded constants,
        // then the R.string.msdhl entry.
        nominalOptions.clear();
        nominalOptions.add(context.getString(R.string.msdhp));
        nominalOptions.add(ActionKeys2.decode(""));
        nominalOptions.add(DepositItem.decode(""));
        nominalOptions.add(ActionKeys2.decode(""));
        nominalOptions.add(context.getString(R.string.msdhl));
        ArrayAdapter nominalAdapter = new ArrayAdapter<>(context, R.layout.list_spinner, nominalOptions);
        nominalSpinner.setAdapter(nominalAdapter);
        nominalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the R.string.msdhl entry shows the free-amount field, and a stale error is
                // cleared; any other choice hides it, which submit() checks to decide where the
                // amount comes from.
                if (nominalOptions.get(position).contentEquals(context.getString(R.string.msdhl))) {
                    inputLayout.setVisibility(View.VISIBLE);
                    amountInput.setError(null);
                } else {
                    inputLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton = (Button) rootView.findViewById(R.id.btn_sedekah);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


        apiClient.fetchDonationTypes(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                // Both lists are cleared and the placeholder label is re-added so a repeated
                // response does not duplicate entries or shift the index offset.
                typeLabels.clear();
                donationTypes.clear();
                typeLabels.add(context.getString(R.string.msdhp));
                try {
                    JSONObject data = new JSONObject(result);
                    JSONArray json_array = data.getJSONArray(MenuItem2.decode(""));
                    for (int x = 0; x < json_array.length(); x++) {
                        JSONObject c = json_array.getJSONObject(x);

                        // When the stored string matches the decoded value, only entries whose
                        // field matches another decoded value are kept; otherwise each entry is
                        // kept. Both branches build the same ten-field ActivityTags and a matching
                        // label.
                        if (session.getString2("").contentEquals(XorStrings.decode(""))) {
                            if (c.getString("").equalsIgnoreCase(MenuItem2.decode(""))) {
                                donationTypes.add(new ActivityTags(c.getString(""),
                                        c.getString(XorStrings.decode("")),
                                        c.getString(MenuItem2.decode("")),
                                        c.getString(XorStrings.decode("")),
                                        c.getString(MenuItem2.decode("")),
                                        c.getString(XorStrings.decode("")),
                                        c.getString(MenuItem2.decode("")),
                                        c.getString(XorStrings.decode("")),
                                        c.getString(MenuItem2.decode("")),
                                        c.getString(XorStrings.decode(""))));
                                typeLabels.add(c.getString(MenuItem2.decode("")));
                            }
                        } else {
                            donationTypes.add(new ActivityTags(c.getString(""),
                                    c.getString(XorStrings.decode("")),
                                    c.getString(MenuItem2.decode("")),
                                    c.getString(XorStrings.decode("")),
                                    c.getString(MenuItem2.decode("")),
                                    c.getString(XorStrings.decode("")),
                                    c.getString(MenuItem2.decode("")),
                                    c.getString(XorStrings.decode("")),
                                    c.getString(MenuItem2.decode("")),
                                    c.getString(XorStrings.decode(""))));
                            typeLabels.add(c.getString(MenuItem2.decode("")));
                        }
                    }
                    ArrayAdapter categoryAdapter = new ArrayAdapter<>(context, R.layout.list_spinner, typeLabels);
                    typeSpinner.setAdapter(categoryAdapter);
                    // Preselects the type whose code matches the decoded constant, using the +1
                    // placeholder offset; if several match the last one wins, and if none match
                    // selectedType is left unchanged.
                    for (int i = 0; i < donationTypes.size(); ++i) {
                        ActivityTags t = donationTypes.get(i);
                        if (t.getCode().equalsIgnoreCase(XorStrings.decode(""))) {
                            typeSpinner.setSelection(i + 1);
                            selectedType = t;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        apiClient.fetchHistory(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                // Cleared first so each response replaces the list instead of appending to it.
                historyItems.clear();
                try {
                    JSONObject data = new JSONObject(result);
                    JSONArray json_array = data.getJSONArray(TransactionRecord.decode(""));
                    for (int x = 0; x < json_array.length(); x++) {
                        JSONObject c = json_array.getJSONObject(x);
                        // Each history row is built from three string fields of the response
                        // entry.
                        historyItems.add(new NamedCodeItem(c.getString(PaymentReceipt.decode("")), c.getString(TransactionRecord.decode("")), c.getString(PaymentReceipt.decode(""))));
                    }
                    SedekahHistoryAdapter historyAdapter = new SedekahHistoryAdapter(context, R.layout.list_histori_sedekah, historyItems);
                    historyList.setAdapter(historyAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("");
            argument2 = getArguments().getString("");
        }
    }

    /**
     * Reads the amount from the text field when it is visible, else from the nominal spinner's
     * selected text, then validates it before any dialog opens.
     */
    void submit() {
        amountInput.setError(null);
        final String amount;
        if (inputLayout.getVisibility() == View.VISIBLE) {
            amount = amountInput.getText().toString();
        } else {
            amount = nominalSpinner.getSelectedItem().toString();
        }
        List<String> notifications = new ArrayList<>();
        boolean cancel = false;

        // Parsed only for its exception; the placeholder and empty text are skipped because they
        // are handled by the checks below.
        if (!TextUtils.isEmpty(amount) && !amount.equalsIgnoreCase(context.getString(R.string.msdhp))) {
            // Throws if the amount is not a valid number
            Integer.parseInt(amount.replaceAll(DepositItem.decode(""), ""));
        }
        // The placeholder text is still selected in the nominal spinner.
        if (amount.equalsIgnoreCase(context.getString(R.string.msdhp))) {
            notifications.add(context.getString(R.string.msdhpn));
            cancel = true;
        }
        // Only an empty typed amount is flagged; an empty spinner text with the field hidden is
        // not covered by this check.
        if (TextUtils.isEmpty(amount) && inputLayout.getVisibility() == View.VISIBLE) {
            amountInput.setError(context.getString(R.string.msdi));
            notifications.add(context.getString(R.string.msdhpnm));
            cancel = true;
        }
        if (selectedType == null) {
            notifications.add(context.getString(R.string.msj));
            cancel = true;
        }
        // Only the first collected message is shown; for example, with the placeholder chosen and
        // no type, only R.string.msdhpn appears because it was added first.
        if (!cancel) {
            final DialogHelper dialogHelper = new DialogHelper(context);
            // The confirmation text combines the amount as displayed and the selected type's name,
            // joined by decoded separators.
            dialogHelper.showNegativeConfirmDialog(context.getString(R.string.msdhkn), context.getString(R.string.msdhkni) + ActionKeys2.decode("") + amount + DepositItem.decode("") + context.getString(R.string.msdhku) + ActionKeys2.decode("") + selectedType.getName(), context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The PIN field takes digits only and masks them; it is built fresh for each
                    // confirmation.
                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), input, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new PrefsManager(context);
                            ApiClient api = new ApiClient(context);
                            // Sends the type code, the amount with characters matching the decoded
                            // pattern removed, and the typed PIN.
                            api.submitPayment(selectedType.getCode(), amount.replaceAll(CashbackItem.decode(""), ""), input.getText().toString(), new ApiClient.ResponseCallback() {
                                @Override
                                public void onResponse(String result) {
                                    try {
                                        JSONObject data = new JSONObject(result);
                                        // The server's message is shown in a dialog whose button
                                        // returns to home; the cast requires the hosting activity
                                        // to be MainActivity.
                                        String message = data.getString(MenuItem3.decode(""));
                                        dialogHelper.showConfirmDialog(context.getString(R.string.sedekah), message, ActionKeys.decode(""), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((MainActivity) context).returnToHome();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        // A response that is not valid JSON or lacks the message
                                        // field only prints a stack trace, so no dialog appears.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            });

        } else {
            DialogHelper dialogHelper = new DialogHelper(context);
            dialogHelper.showTextDialog(DepositItem.decode(""), notifications.get(0));
        }
    }
}
