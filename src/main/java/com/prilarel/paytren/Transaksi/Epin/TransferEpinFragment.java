/*
 * Shows the signed-in user's e-PIN stock as a searchable, sortable list and walks them through
 * transferring selected pins to another member. loadPins fetches the stock into allPins, copies
 * pins with one fixed status into availablePins and filteredPins, and refreshList builds a fresh
 * adapter over filteredPins; the search watcher and the sort spinner then narrow or reorder what
 * is shown. The send button gathers flagged pins from allPins, asks for a destination, checks it
 * with the server, confirms, asks for a numeric password and posts the transfer, reloading the
 * list after success. If the session check fails, onCreateView returns a login prompt and none of
 * the views are set up.
 */
package com.prilarel.paytren.Transaksi.Epin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.EpinSelectAdapter2;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.Product2;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.TextUnscrambler;
import com.prilarel.paytren.model.TransactionRecord;
import com.prilarel.paytren.model.TransferRecord;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All callbacks run on fields set in onCreateView, so nothing here works when the login prompt was
 * returned instead of the layout.
 */
public class TransferEpinFragment extends Fragment {
    ApiClient api;
    DialogHelper dialogs;
    PrefsManager session;
    View rootView, dialogView;
    Context context;
    Dialog infoDialog;
    /**
     * allPins holds every pin from the last load, availablePins the subset with the fixed status,
     * and filteredPins the part of availablePins that matches the search text; filteredPins is the
     * list the adapter shows and that context-menu positions index into.
     */
    ArrayList<Invoice> filteredPins = new ArrayList<>(), allPins = new ArrayList<>(), availablePins = new ArrayList<>();
    ListView pinListView;
    EditText destinationEditText, searchEditText;
    Spinner sortSpinner;
    ArrayList<String> sortOptions = new ArrayList<>();
    EpinSelectAdapter2 pinAdapter;
    Button sendPinButton, infoButton;
    TextView selectedPinText, emptyText;
    /**
     * Reads the spinner's current selection on every comparison, so one comparator gives a
     * different order per choice: quantity ascending, status descending, type code ascending or
     * code descending, with status descending for any other selection, including the placeholder.
     * Objects other than Invoice throw ClassCastException.
     */
    Comparator pinComparator  = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            Invoice pin1 = (Invoice) obj1;
            Invoice pin2 = (Invoice) obj2;
            String sortKey =  sortSpinner.getSelectedItem().toString();
            // Choices are matched case-insensitively against localized resource strings, so the
            // order follows the text the spinner shows.
            if (sortKey.equalsIgnoreCase(context.getString(R.string.jenisserial)))
                return pin1.getQuantity() - pin2.getQuantity();
            else if (sortKey.equalsIgnoreCase(context.getString(R.string.status)))
                return pin2.getStatus().compareTo(pin1.getStatus());
            else if (sortKey.equalsIgnoreCase(context.getString(R.string.paket)))
                return pin1.getTypeCode().compareTo(pin2.getTypeCode());
            else if (sortKey.equalsIgnoreCase(context.getString(R.string.tanggal)))
                return pin2.getCode().compareTo(pin1.getCode());
            else
                return pin2.getStatus().compareTo(pin1.getStatus());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity serves as context for every dialog, string lookup and API call below,
        // and is later cast to Activity to open the context menu.
        context = getActivity();
        api = new ApiClient(context);
        session = new PrefsManager(context);
        dialogs = new DialogHelper(context);
        infoDialog = new Dialog(context);
        // When this check fails, rootView stays null, which is what makes onResume skip loading.
        if (!session.getBoolean2("")) {
            return ViewFactory.createLoginPrompt(getContext(), inflater, container);
        }
        else {
            rootView = inflater.inflate(R.layout.fragment_transfer_epin, container, false);
            destinationEditText = (EditText) rootView.findViewById(R.id.et_tujuan_transfer);
            infoButton = (Button) rootView.findViewById(R.id.btn_info);
            emptyText = (TextView) rootView.findViewById(R.id.tv_noSerialOn);
            // The info dialog counts pins from allPins as they stand when the button is tapped.
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoDialog();
                }
            });
            searchEditText = (EditText) rootView.findViewById(R.id.et_cariSerial);
            searchEditText.addTextChangedListener(searchWatcher);
            LayoutInflater inflater2 = LayoutInflater.from(context);
            // Inflated once with no parent and reused on every showInfoDialog call, so its text
            // views are overwritten rather than recreated.
            dialogView = inflater2.inflate(R.layout.dialog_info_stok, null);
            infoDialog.setTitle(context.getString(R.string.infostokepin));
            infoDialog.setContentView(dialogView);
            sortSpinner = (Spinner) rootView.findViewById(R.id.sp_urutkan);
            // Choosing the first, placeholder option leaves the order unchanged, and selections
            // that arrive before the first load do nothing because pinAdapter is still null.
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (pinAdapter != null && !sortSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.sortby)))
                        pinAdapter.sort(pinComparator);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Order matters: index 0 must be the placeholder that the selection listener skips.
            sortOptions.add(context.getString(R.string.sortby));
            sortOptions.add(context.getString(R.string.serial));
            sortOptions.add(context.getString(R.string.paket));
            sortOptions.add(context.getString(R.string.status));
            sortOptions.add(context.getString(R.string.tanggal));
            ArrayAdapter sortAdapter = new ArrayAdapter(context, R.layout.list_spinner, sortOptions);
            sortSpinner.setAdapter(sortAdapter);
            sendPinButton = (Button) rootView.findViewById(R.id.btn_kirim_pin);
            sendPinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(Dividers.decode(""));
                    JSONArray pinArray = new JSONArray();
                    String serials = "";
                    // Scans allPins rather than filteredPins, so flagged pins hidden by the
                    // current search are still included.
                    for (int i = 0; i < allPins.size(); i++) {
                        Invoice pin = allPins.get(i);
                        if (pin.getProcessed()) {
                            pinArray.put(pin.getTitle());
                            // serials lists each pin's title and reference for the confirmation
                            // text, while pinArray holds only titles and is what is sent to the
                            // server.
                            serials = serials + pin.getTitle() + TransactionRecord.decode("") + pin.getReference() + Dividers.decode("");
                            System.out.println(i);
                        }
                    }
                    String description = destinationEditText.getText().toString();
                    boolean cancel = false;
                    // Clears any error left from an earlier attempt before validating again.
                    destinationEditText.setError(null);
                    // With no available pins at all the nopintransfer message shows; with pins
                    // available but none flagged the centangserial message shows; either sets
                    // cancel so no input dialog opens.
                    if (availablePins.size() > 0) {
                        if (pinArray.length() < 1) {
                            dialogs.showTextDialog(context.getString(R.string.info),
                                    context.getString(R.string.centangserial));
                            cancel = true;
                        }
                    }
                    else {
                        dialogs.showTextDialog(context.getString(R.string.info),
                                context.getString(R.string.nopintransfer));
                        cancel = true;
                    }
                    if (!cancel) {
                        // Holds the destination typed into the dialog; it is final so the nested
                        // callbacks can read it after the dialog closes.
                        final EditText pinInput = new EditText(context);
                        pinInput.setHint(context.getString(R.string.cepin));
                        // serials is reassigned in the loop, so it cannot be captured by the
                        // anonymous classes; this final copy can.
                        final String serialDetails = serials;
                        dialogs.showInputDialog(context.getString(R.string.pintujuan), pinInput, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The destination is checked with the server before anything is
                                // sent; any response that fails JSON parsing is only printed, so
                                // the user sees no message.
                                api.checkDestination(pinInput.getText().toString(), session.getString2(""), new ApiClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonResponse = new JSONObject(response);
                                            // A missing status field throws JSONException, caught
                                            // below, and no dialog appears.
                                            int status = Integer.parseInt(jsonResponse.getString(RuteModel.decode("")));
                                            // A status below 2 counts as a failed check, for
                                            // example 1 shows the pingagal message with two
                                            // response fields and the mpp text; 2 or more goes on
                                            // to confirmation.
                                            if (status < 2) {
                                                dialogs.showTextDialog(context.getString(R.string.info),
                                                        context.getString(R.string.pingagal) + Dividers.decode("") +
                                                                jsonResponse.getString(RuteModel.decode("")) +
                                                                Dividers.decode("") + jsonResponse.getString(RuteModel.decode("")) +
                                                                Dividers.decode("") + context.getString(R.string.mpp));
                                            }
                                            else {
                                                // The confirmation combines fields from the check
                                                // response with serialDetails, so the user sees both
                                                // the recipient and the pins before choosing to
                                                // continue.
                                                dialogs.showNegativeConfirmDialog(context.getString(R.string.kpin), context.getString(R.string.qpin) + RuteModel.decode("") +
                                                                jsonResponse.getString(Dividers.decode("")) +
                                                                context.getString(R.string.atasnama) +
                                                                jsonResponse.getString(RuteModel.decode("")) +
                                                                Dividers.decode("") + context.getString(R.string.serial) +
                                                                RuteModel.decode("") +
                                                                serialDetails + Dividers.decode("") +
                                                                context.getString(R.string.nlanjut),
                                                        context.getString(R.string.lanjutkan), context.getString(R.string.batal),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                TransferRecord.decode("");
                                                                final EditText passwordInput = new EditText(context);
                                                                // Input type 2 is InputType.TYPE_CLASS_NUMBER,
                                                                // giving a numeric keypad, and the transformation
                                                                // masks the digits as typed.
                                                                passwordInput.setInputType(2);
                                                                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                                                dialogs.showInputDialog(context.getString(R.string.dialog_input_pin), passwordInput,
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // The pin titles go as the JSON text of pinArray,
                                                                                // for example two pins A and B become ["A","B"],
                                                                                // together with the destination, the entered
                                                                                // password and session values.
                                                                                api.transferPin(session.getString2(""),
                                                                                        pinInput.getText().toString(),
                                                                                        passwordInput.getText().toString(), pinArray.toString(), session.getString2(""),
                                                                                        new ApiClient.ResponseCallback() {
                                                                                            @Override
                                                                                            public void onResponse(String response) {
                                                                                                try {
                                                                                                    JSONObject jsonResponse = new JSONObject(response);
                                                                                                    // Shows the server's message whatever the outcome;
                                                                                                    // its button clears the destination field and
                                                                                                    // reloads so transferred pins drop off the list.
                                                                                                    dialogs.showConfirmDialog(context.getString(R.string.tpin),
                                                                                                            jsonResponse.getString(CashbackItem.decode("")),
                                                                                                            context.getString(R.string.btnsv),
                                                                                                            new DialogInterface.OnClickListener() {
                                                                                                                @Override
                                                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                                                    destinationEditText.setText("");
                                                                                                                    loadPins();
                                                                                                                }
                                                                                                            });
                                                                                                } catch (JSONException e) {
                                                                                                    // A response that is not valid JSON is only printed,
                                                                                                    // and no dialog appears.
                                                                                                    e.printStackTrace();
                                                                                                }
                                                                                            }
                                                                                        });
                                                                            }
                                                                        });
                                                            }
                                                        });
                                                return;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return;
                            }
                        }, TransactionRecord.decode(""), "");
                    }
                }
            });

            pinListView = (ListView) rootView.findViewById(R.id.lv_pilihPin);
            selectedPinText = (TextView) rootView.findViewById(R.id.tv_pin_dipilih);
            // Tapping a row opens the same context menu as a long press, through the item click
            // listener below.
            registerForContextMenu(pinListView);
            pinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((Activity) context).openContextMenu(view);
                }
            });
            return rootView;
        }
    }

    /**
     * The total comes from allPins.size() and every other figure from countPins, so before the
     * first load, or after a failed one, every figure reads 0.
     */
    void showInfoDialog() {
        ((TextView) dialogView.findViewById(R.id.tv_totalStok)).setText(Integer.toString(allPins.size()));
        ((TextView) dialogView.findViewById(R.id.tv_jml_aktif)).setText(countPins("", TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_pasif)).setText(countPins("", ""));
        ((TextView) dialogView.findViewById(R.id.tv_jml_blok)).setText(countPins("", ""));
        ((TextView) dialogView.findViewById(R.id.tv_jml_terpakai)).setText(countPins("", ""));
        ((TextView) dialogView.findViewById(R.id.tv_jml_kp25)).setText(countPins("", Product2.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_kp50)).setText(countPins("", TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_ukp_basic)).setText(countPins("", Product2.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_ukp_silver)).setText(countPins("", TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_ukp_gold)).setText(countPins("", Product2.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_ukp_pltnm)).setText(countPins("", TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_ukp_ttnm)).setText(countPins("", Product2.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_l_basic)).setText(countPins("", TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_l_silver)).setText(countPins("", Product2.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_l_gold)).setText(countPins("", TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_l_pltnm)).setText(countPins("", Product2.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_l_ttnm)).setText(countPins("", TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_ul_bSilver)).setText(countPins(Product2.decode(""), TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_ul_bGold)).setText(countPins(Product2.decode(""), TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_ul_bPltnm)).setText(countPins(Product2.decode(""), TextUnscrambler.decode("")));
        ((TextView) dialogView.findViewById(R.id.tv_jml_ul_bTtnm)).setText(countPins(Product2.decode(""), TextUnscrambler.decode("")));
        // The same dialog instance is shown each time with the refreshed counts.
        infoDialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the pin list gets this menu, with a single copy item.
        if (v.getId() == R.id.lv_pilihPin) {
            ListView list = (ListView) v;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.add(Product2.decode(""));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes filteredPins, which matches the rows only because refreshList
        // always builds the adapter on that same list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        String menuTitle = item.getTitle().toString();
        System.out.println(menuTitle);
        Invoice pin = filteredPins.get(info.position);
        System.out.println(pin.getTitle());
        System.out.println(pin.getDescription());
        // Copies the pin title when the chosen item is the one added in onCreateContextMenu,
        // otherwise the description.
        if (menuTitle.equalsIgnoreCase(Product2.decode("")))
            AppUtils.copyToClipboard(context, pin.getTitle());
        else
            AppUtils.copyToClipboard(context, pin.getDescription());
        return true;
    }

    /**
     * Rebuilds filteredPins from availablePins on every edit, so deleting characters widens the
     * result again instead of filtering the previous result.
     */
    TextWatcher searchWatcher  = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            String compareTo = editable.toString();
            int length = compareTo.length();
            filteredPins.clear();
            for (Invoice pin : availablePins) {
                // Pins whose title is shorter than the query are skipped outright, for example a
                // query "ABC" of length 3 never matches a title "AB" of length 2, even through the
                // reference.
                if (length <= pin.getTitle().length() && pin.getStatus().equalsIgnoreCase("")) {
                    // Matching is a case-insensitive substring test on the title or the reference.
                    if (pin.getTitle().toLowerCase().contains(compareTo.toString().toLowerCase()) ||
                            pin.getReference().toLowerCase().contains(compareTo.toString().toLowerCase()) ||
                            pin.getReference().toLowerCase().contains(compareTo.toString().toLowerCase())) {
                        filteredPins.add(pin);
                    }
                }
            }
            // refreshList builds a new adapter without calling sort, so the spinner order is not
            // reapplied until its selection changes.
            refreshList();
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    /**
     * When b_type matches the fixed value, pins are counted by status alone; otherwise both the
     * type code and the reference must match, case-insensitively.
     */
    public String countPins(String b_type, String status) {
        int count = 0;
        for (int i = 0; i < allPins.size(); i++) {
            if (b_type.equalsIgnoreCase("")) {
                if (status.equalsIgnoreCase(allPins.get(i).getStatus()))
                    count++;
            }
            else if (b_type.equalsIgnoreCase(allPins.get(i).getTypeCode()) && status.equalsIgnoreCase(allPins.get(i).getReference()))
                count++;
        }
        // Returned as text so callers can pass it straight to setText; no matches gives "0".
        return Integer.toString(count);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen shows fresh stock, but only
        // when signed in and the list layout exists.
        if (session.getBoolean2("") && rootView != null) {
            loadPins();
        }
    }

    /**
     * All three lists are cleared before the request, so a failed or unparsable response leaves
     * them empty rather than holding stale pins.
     */
    void loadPins() {
        allPins.clear();
        availablePins.clear();
        filteredPins.clear();
        api.getPinList(session.getString2(""), session.getString2(""), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray pinArray = jsonResponse.getJSONArray(ApiFieldKeys.decode(""));
                    for (int i = 0; i < pinArray.length(); i++) {
                        JSONObject pin = pinArray.getJSONObject(i);
                        int pinId;
                        // Maps the type string to an id from 0 to 6 by first match,
                        // case-insensitively; unmatched types get 0, the same as one named type.
                        String pinType = pin.getString(KeyValue.decode(""));
                        if (pinType.equalsIgnoreCase(""))
                            pinId = 2;
                        else if (pinType.equalsIgnoreCase(""))
                            pinId = 3;
                        else if (pinType.equalsIgnoreCase(""))
                            pinId = 4;
                        else if (pinType.equalsIgnoreCase(""))
                            pinId = 5;
                        else if (pinType.equalsIgnoreCase(""))
                            pinId = 6;
                        else if (pinType.equalsIgnoreCase(ApiFieldKeys.decode("")))
                            pinId = 0;
                        else if (pinType.equalsIgnoreCase(KeyValue.decode("")))
                            pinId = 1;
                        else pinId = 0;
                        // Each pin is built from seven values read by key; a missing key throws
                        // JSONException, which stops the loop, leaves the pins parsed so far in
                        // allPins and skips the refresh and sort below.
                        allPins.add(new Invoice(pin.getString(ApiFieldKeys.decode("")), pin.getString(KeyValue.decode("")),
                                pin.getString(ApiFieldKeys.decode("")), pin.getString(KeyValue.decode("")),
                                pin.getString(ApiFieldKeys.decode("")), pinId, pin.getString(KeyValue.decode(""))));
                    }
                    // Only pins with the fixed status can be listed, searched or counted as
                    // available for transfer.
                    for (Invoice pin : allPins) {
                        if (pin.getStatus().equalsIgnoreCase(""))
                            availablePins.add(pin);
                    }
                    // The list starts unfiltered, so text already in the search box is not
                    // reapplied until it is edited.
                    filteredPins.addAll(availablePins);
                    refreshList();
                    // Sorting must follow refreshList, which replaces pinAdapter; sorting first
                    // would act on the previous adapter, or on null at the first load.
                    pinAdapter.sort(pinComparator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The empty-state text shows exactly when filteredPins has no entries.
     */
    void refreshList() {
        if (filteredPins.size() > 0) emptyText.setVisibility(View.GONE);
        else emptyText.setVisibility(View.VISIBLE);
        // A new adapter is created on every call, receiving both the shown list and availablePins.
        pinAdapter =  new EpinSelectAdapter2(context, filteredPins, R.layout.list_pilih_epin, availablePins);
        pinListView.setAdapter(pinAdapter);
    }
}
