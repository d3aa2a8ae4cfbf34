/*
 * Lists the user's e-pin stock, lets the user search, sort and select pins, and transfers the
 * selected ones to another member. loadPins fetches the stock into pins, copies it into
 * filteredPins and rebuilds the adapter over filteredPins; the search watcher and the sort spinner
 * change only filteredPins, while the send button and showInfo read the full pins list. Sending
 * runs as nested callbacks: a target id dialog, checkPinTarget, a confirmation, a masked PIN
 * prompt, then transferEpin, whose result dialog reloads the stock. Tapping a row opens a context
 * menu that copies one of the pin's fields to the clipboard.
 */
package com.prilarel.paytren.Transaksi.Epin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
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
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.EpinSelectAdapter;
import com.prilarel.paytren.adapter.XorText;
import com.prilarel.paytren.model.AesStrings;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.PrefKeyStrings;
import com.prilarel.paytren.model.Quota;
import com.prilarel.paytren.model.XorDecoderAl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StokEpinFragment extends Fragment {
    View root;
    View infoView;
    Context context;
    PrefsManager prefs;
    ApiClient apiHelper;
    DialogHelper dialogs;
    ListView pinListView;
    EditText targetField;
    EditText searchField;
    Spinner sortSpinner;
    Button infoButton;
    Button sendButton;
    Dialog infoDialog;
    TextView totalText;
    EpinSelectAdapter adapter;
    /**
     * pins holds the whole stock from the last response; filteredPins is the subset shown, which
     * search rebuilds and sort reorders.
     */
    ArrayList<Invoice> pins = new ArrayList<>();
    ArrayList<Invoice> filteredPins = new ArrayList<>();
    ArrayList<String> sortOptions = new ArrayList<>();
    Comparator sorter;

    public StokEpinFragment(){
        // The comparator is built in the constructor but reads sortSpinner and context at compare
        // time, so it works only after onCreateView has set them. Each spinner label picks a key:
        // jenisserial sorts ascending by quantity, paket ascending by type code, status and
        // tanggal descending by status and by code, and any other label, including sortby, falls
        // back to descending status. Example: quantities 5 and 3 give 5 - 3 = 2, so the pin with 3
        // comes first.
        sorter = new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                Invoice pk1 = (Invoice)obj1;
                Invoice pk2 = (Invoice)obj2;

                String pilihan = sortSpinner.getSelectedItem().toString();
                if (pilihan.equalsIgnoreCase(context.getString(R.string.jenisserial))){
                    return pk1.getQuantity() - pk2.getQuantity();
                }else if(pilihan.equalsIgnoreCase(context.getString(R.string.status))){
                    return pk2.getStatus().compareTo(pk1.getStatus());
                }else if(pilihan.equalsIgnoreCase(context.getString(R.string.paket))){
                    return pk1.getTypeCode().compareTo(pk2.getTypeCode());
                }else if(pilihan.equalsIgnoreCase(context.getString(R.string.tanggal))){
                    return pk2.getCode().compareTo(pk1.getCode());
                }else {
                    return pk2.getStatus().compareTo(pk1.getStatus());
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        apiHelper = new ApiClient(context);
        prefs = new PrefsManager(context);
        dialogs = new DialogHelper(context);
        // On the login prompt path root stays null, so onResume never calls loadPins.
        if(!prefs.getBoolean2("")){
            return ViewFactory.createLoginPrompt(context,inflater,container);
        }

        root = inflater.inflate(R.layout.fragment_stock_epin, container, false);

        targetField = (EditText) root.findViewById(R.id.et_tujuan_transfer);

        infoButton = (Button) root.findViewById(R.id.btn_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo();
            }
        });

        searchField = (EditText) root.findViewById(R.id.et_cariSerial);
        searchField.addTextChangedListener(searchWatcher);

        pinListView = (ListView) root.findViewById(R.id.lv_pilihPin);

        totalText = (TextView) root.findViewById(R.id.tv_pin_dipilih);

        infoDialog = new Dialog(context);
        // The info dialog is inflated once here and reused; showInfo only refreshes its counts
        // before showing it.
        infoView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_info_stok,null);
        infoDialog.setTitle(context.getString(R.string.infostokepin));
        infoDialog.setContentView(infoView);

        sortSpinner = (Spinner) root.findViewById(R.id.sp_urutkan);
        sortSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View root, int position, long id) {
                // With the sortby placeholder selected, filteredPins keeps its current order;
                // otherwise it is sorted in place. The notify call needs adapter, which
                // refreshAdapter below creates before the spinner gets its options.
                if(!sortSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.sortby))) {
                    Collections.sort(filteredPins, sorter);
                }
                adapter.notifyDataSetChanged();
            }

            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Builds an adapter over the still-empty filteredPins so the list and the spinner listener
        // have one before any stock arrives.
        refreshAdapter();

        // These labels are the same strings the comparator tests, so their text decides which sort
        // key applies; the first entry is the no-sort placeholder.
        sortOptions.add(context.getString(R.string.sortby));
        sortOptions.add(context.getString(R.string.jenisserial));
        sortOptions.add(context.getString(R.string.paket));
        sortOptions.add(context.getString(R.string.status));
        sortOptions.add(context.getString(R.string.tanggal));
        ArrayAdapter<String> sortOptionsAdapter = new ArrayAdapter<String>(getContext(), R.layout.list_spinner, sortOptions);
        sortSpinner.setAdapter(sortOptionsAdapter);

        sendButton = (Button) root.findViewById(R.id.btn_kirim_pin);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer retVal = new StringBuffer().append(XorDecoderAl.decode(""));
                boolean stopExecution = false;
                JSONArray jArray = new JSONArray();
                String reference = "";
                // Selection is collected from the full pins list, not filteredPins, so a pin
                // selected and then hidden by a search is still sent. jArray gets each selected
                // pin's title, and reference accumulates a readable title and reference line per
                // pin for the confirmation text.
                for(int i=0;i<pins.size();i++){
                    Invoice pin = pins.get(i);
                    if(pin.getProcessed()){
                        jArray.put(pin.getTitle());
                        reference = reference + pin.getTitle()+Quota.decode("")+pin.getReference()+ XorDecoderAl.decode("");
                        System.out.println(i);
                    }
                }
                String targetPin = targetField.getText().toString();
                targetField.setError(null);

                // With no pin selected, an info dialog is shown and the transfer chain does not
                // start.
                if (jArray.length() < 1) {
                    dialogs.showTextDialog(context.getString(R.string.info), context.getString(R.string.depin));
                    stopExecution = true;
                }
                if (!stopExecution) {
                    // The target member id is typed into a fresh EditText inside a dialog;
                    // targetField is only cleared after a transfer and its value is not sent.
                    final EditText pinInput = new EditText(getContext());
                    pinInput.setHint(context.getString(R.string.cepin));
                    // serials is a final copy of reference so the nested callbacks can read it.
                    final String serials = reference;
                    dialogs.showViewDialog(context.getString(R.string.pintujuan), pinInput, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                               apiHelper.checkPinTarget(pinInput.getText().toString(), prefs.getString2(""), new ApiClient.ResponseCallback() {
                                   @Override
                                   public void onResponse(String response) {
                                       try {
                                            JSONObject res = new JSONObject(response);
                                            // A field of the checkPinTarget reply is parsed as an
                                            // integer: below 2 shows a failure message built from
                                            // two more reply fields, and 2 or more continues to
                                            // the confirmation step.
                                            if (Integer.parseInt(res.getString(Passenger.decode(""))) < 2) {
                                                 dialogs.showTextDialog(context.getString(R.string.info), context.getString(R.string.pingagal) + Delimiter.decode("") + res.getString(Passenger.decode("")) + Delimiter.decode("") + res.getString(Passenger.decode("")) + Delimiter.decode("") + context.getString(R.string.mpp));
                                            } else {
                                                 // The confirmation text combines target details from
                                                 // the reply with the selected serials; only its
                                                 // positive button continues to the PIN prompt.
                                                 dialogs.showNegativeConfirmDialog(context.getString(R.string.kpin), Passenger.decode("") + context.getString(R.string.qpin) + res.getString(Delimiter.decode("")) + context.getString(R.string.atasnama) + res.getString(Passenger.decode("")) + context.getString(R.string.nserial) + Delimiter.decode("") + serials + Passenger.decode("") + context.getString(R.string.nlanjut), context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialogInterface, int i) {
                                                          final EditText pinPrompt2 = new EditText(context);
                                                          // The transaction PIN field accepts digits and is
                                                          // masked.
                                                          pinPrompt2.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                          pinPrompt2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                                          dialogs.showInputDialog(context.getString(R.string.dialog_input_pin), pinPrompt2, new DialogInterface.OnClickListener() {
                                                              @Override
                                                              public void onClick(DialogInterface dialogInterface, int i) {
                                                                   // transferEpin receives a stored user value, the
                                                                   // target id from the first dialog, the typed PIN,
                                                                   // the selected titles as a JSON array string, and
                                                                   // another stored preference value.
                                                                   apiHelper.transferEpin(prefs.getString2(""), pinInput.getText().toString(), pinPrompt2.getText().toString(), jArray.toString(), prefs.getString2(PrefKeyStrings.decode("")), new ApiClient.ResponseCallback() {
                                                                           @Override
                                                                            public void onResponse(String response) {
                                                                                  try {
                                                                                      JSONObject res = new JSONObject(response);
                                                                                      // The reply message is shown; its button clears
                                                                                      // targetField and reloads the stock so the list
                                                                                      // reflects the server's state after the transfer. A
                                                                                      // reply that is not valid JSON is only printed, with
                                                                                      // no dialog.
                                                                                      dialogs.showConfirmDialog(context.getString(R.string.tpin), res.getString(JsonKeys.decode("")), context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                                                          @Override
                                                                                          public void onClick(DialogInterface dialog, int which) {
                                                                                                 targetField.setText("");
                                                                                                 loadPins();
                                                                                          }
                                                                                      });
                                                                                  } catch (JSONException e) {
                                                                                     e.printStackTrace();
                                                                                 }
                                                                          }
                                                                   });
                                                              }
                                                          });
                                                     }
                                                 });
                                            }
                                       } catch (JSONException e) {
                                           e.printStackTrace();
                                       }
                                   }
                               });
                        }
                    }, Quota.decode(""), null);
                }
            }
        });

        registerForContextMenu(pinListView);

        // A plain tap opens the same context menu as a long-press by asking the activity to open
        // it for the tapped row.
        pinListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View root, int position, long id) {
                ((Activity) context).openContextMenu(root);
            }
        });
        return root;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes the adapter, which holds the filtered and sorted list, so the
        // copied pin is the one shown in that row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        String clip = "";
        String title = item.getTitle().toString();
        System.out.println(title);
        Invoice selectedPin = adapter.getItem(info.position);
        System.out.println(selectedPin.getTitle());
        System.out.println(selectedPin.getDescription());

        // The single item added in onCreateContextMenu is compared with the same decoded label; a
        // match copies the pin's title, and any other item copies its description.
        if (title.equalsIgnoreCase(CashbackItem.decode(""))) {
            System.out.println(XorText.xorTransform("")+info.position);
            clip = selectedPin.getTitle();
            AppUtils.copyToClipboard(context, clip);
        } else {
            clip = selectedPin.getDescription();
            AppUtils.copyToClipboard(context, clip);
        }
        return true;
    }

    /**
     * Fills the reused info dialog from the full pins list: the total size, counts by status, and
     * counts by type code and reference through countPins, then shows it.
     */
    void showInfo(){
        ((TextView) infoView.findViewById(R.id.tv_totalStok)).setText(Integer.toString(pins.size()));
        ((TextView) infoView.findViewById(R.id.tv_jml_aktif)).setText(countPins("", XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_pasif)).setText(countPins("", ""));
        ((TextView) infoView.findViewById(R.id.tv_jml_blok)).setText(countPins("", ""));
        ((TextView) infoView.findViewById(R.id.tv_jml_terpakai)).setText(countPins("", ""));
        ((TextView) infoView.findViewById(R.id.tv_jml_kp25)).setText(countPins("", CashbackItem.decode("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_kp50)).setText(countPins("", XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_ukp_basic)).setText(countPins("", CashbackItem.decode("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_ukp_silver)).setText(countPins("", XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_ukp_gold)).setText(countPins("", CashbackItem.decode("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_ukp_pltnm)).setText(countPins("", XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_ukp_ttnm)).setText(countPins("", CashbackItem.decode("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_l_basic)).setText(countPins("", XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_l_silver)).setText(countPins("", CashbackItem.decode("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_l_gold)).setText(countPins("", XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_l_pltnm)).setText(countPins("", CashbackItem.decode("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_l_ttnm)).setText(countPins("", XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_ul_bSilver)).setText(countPins(CashbackItem.decode(""), XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_ul_bGold)).setText(countPins(CashbackItem.decode(""), XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_ul_bPltnm)).setText(countPins(CashbackItem.decode(""), XorText.xorTransform("")));
        ((TextView) infoView.findViewById(R.id.tv_jml_ul_bTtnm)).setText(countPins(CashbackItem.decode(""), XorText.xorTransform("")));
        infoDialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        int viewId = view.getId();
        // Only the pin list gets a menu, with one item; the cast locals are not read further.
        if(viewId==R.id.lv_pilihPin) {
            ListView listview = (ListView)view;
            AdapterView.AdapterContextMenuInfo acmenuinfo = (AdapterView.AdapterContextMenuInfo)info;
            menu.add(CashbackItem.decode(""));
        }
    }

    /**
     * With an empty type, counts pins whose status equals status ignoring case; otherwise counts
     * pins whose type code equals type and whose reference equals status. The count is returned as
     * text for a TextView. Example: statuses A, a and B with status "a" give "2".
     */
    public String countPins(String type, String status){
        int res = 0;
        for(int i=0;i<pins.size();i++){
            if(type.equalsIgnoreCase("")){
                if(status.equalsIgnoreCase(pins.get(i).getStatus())) {
                    res += 1;
                }
            }else{
                if(type.equalsIgnoreCase(pins.get(i).getTypeCode())&&status.equalsIgnoreCase(pins.get(i).getReference())){
                    res += 1;
                }
            }
        }
        return Integer.toString(res);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the login flag is set and the list view was built; on the first resume
        // after onCreateView this is the first load.
        if (prefs.getBoolean2("") ){
            if (root !=null){
                loadPins();
            }
        }
    }

    void loadPins(){
        apiHelper.getEpinStock(prefs.getString2(""), prefs.getString2(""), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                // Both lists are cleared before parsing; on a JSON error they stay empty, and the
                // stack trace is printed without a message or adapter rebuild.
                pins.clear();
                filteredPins.clear();
                try{
                    JSONObject res = new JSONObject(result);
                    JSONArray vouchers = res.getJSONArray(ApiFieldKeys.decode(""));
                    for(int i=0;i<vouchers.length();i++){
                        JSONObject voucher = vouchers.getJSONObject(i);
                        String jType = voucher.getString(AesStrings.decode(""));
                        // sort order of the voucher type
                        int typeCode = 0;
                        if(jType.equalsIgnoreCase("")) {typeCode=2;}
                        else if(jType.equalsIgnoreCase("")) {typeCode=3;}
                        else if(jType.equalsIgnoreCase("")) {typeCode=4;}
                        else if(jType.equalsIgnoreCase("")) {typeCode=5;}
                        else if(jType.equalsIgnoreCase("")) {typeCode=6;}
                        else if(jType.equalsIgnoreCase(ApiFieldKeys.decode(""))) {typeCode=0;}
                        else if(jType.equalsIgnoreCase(AesStrings.decode(""))) {typeCode=1;}
                        pins.add(new Invoice(voucher.getString(ApiFieldKeys.decode("")), voucher.getString(AesStrings.decode("")), voucher.getString(ApiFieldKeys.decode("")), voucher.getString(AesStrings.decode("")), voucher.getString(ApiFieldKeys.decode("")),typeCode,voucher.getString(AesStrings.decode(""))));
                    }
                    // The filtered list restarts as the whole stock; text already in searchField
                    // is not reapplied until it is edited again.
                    filteredPins.addAll(pins);
                    refreshAdapter();
                    // Sorts through the new adapter with the current spinner choice; with the
                    // placeholder selected, the comparator falls back to descending status.
                    adapter.sort(sorter);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // On each edit, filteredPins is rebuilt from all pins: a pin stays only if its title
            // is at least as long as the search text and its title or reference contains that
            // text, ignoring case. Empty text keeps every pin. Example: "12" keeps a pin titled
            // "A123" and a pin whose reference contains "12". The result is in pins order, and
            // sorter is not applied again.
            String sb = editable.toString();
            int cl = sb.length();
            filteredPins.clear();
            for(Invoice vc : pins){
                if(cl<= vc.getTitle().length()) {
                    if(vc.getTitle().toLowerCase().contains(sb.toString().toLowerCase()) || vc.getReference().toLowerCase().contains(sb.toString().toLowerCase()) || vc.getReference().toLowerCase().contains(sb.toString().toLowerCase())) {
                        filteredPins.add(vc);
                    }
                }
            }
            refreshAdapter();
        }
    };

    /**
     * Each call makes a new adapter over filteredPins and hands it this fragment. The send button
     * reads each Invoice's processed flag from pins, not from the adapter.
     */
    void refreshAdapter(){
        adapter = new EpinSelectAdapter(context, filteredPins, R.layout.list_pilih_epin, this);
        pinListView.setAdapter(adapter);
    }
}
