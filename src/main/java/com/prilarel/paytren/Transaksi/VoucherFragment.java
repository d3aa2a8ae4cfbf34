/*
 * Lets a user buy a game voucher: they enter or pick a destination number, choose an operator,
 * then tap a denomination to confirm, enter a PIN and submit the purchase. onCreateView wires the
 * views and fills the shared lists providers and operators from a JSON string cached in
 * preferences, or from the API when the cache is empty. Once the typed number passes three
 * characters, typedFlag is set, and only then does showDenominations fill the grid with the
 * products of the chosen operator. The provider spinner, the type spinner and the operator dialog
 * all route through showDenominations. Recent numbers are kept in preferences, listed below the
 * input and removable by long press.
 */
package com.prilarel.paytren.Transaksi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.prilarel.paytren.LocaleHelper;
import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.SubMenuFragment;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.CustomerHistoryAdapter;
import com.prilarel.paytren.adapter.DenomAdapter;
import com.prilarel.paytren.adapter.OperatorAdapter2;
import com.prilarel.paytren.adapter.XorText;
import com.prilarel.paytren.model.AddressKeys;
import com.prilarel.paytren.model.DokuItem;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.StatusRecord;
import com.prilarel.paytren.model.XorDecoderAh;
import com.prilarel.paytren.model.RecentNumber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherFragment extends Fragment {

    Context context;
    ApiClient api;
    private AutoCompleteTextView numberInput;

    PrefsManager session;

    Spinner jenisSpinner, providerSpinner;
    OperatorAdapter2 operatorAdapter;
    GridView nominalGrid;
    LinearLayout recentLayout;
    ListView recentList;
    ImageButton contactButton, operatorButton;
    /**
     * Full product list built by parseOperators; it is cleared at each parse and holds only the
     * entries that pass its filter.
     */
    ArrayList<Product> operators = new ArrayList<>();
    /**
     * Category entries built by parseProviders; it is cleared at each parse.
     */
    ArrayList<AddressKeys> providers = new ArrayList<>();
    /**
     * One reused list that showDenominations clears on every call and then hands to a new
     * DenomAdapter.
     */
    ArrayList<Product> filteredProducts = new ArrayList<>();
    /**
     * Holds one Product per operator name, compared ignoring case, and the first matching entry
     * wins. Both populateOperatorSpinner and showOperatorDialog append to it, and it is never
     * cleared, so later calls only add names not yet present.
     */
    ArrayList<Product> uniqueOperators = new ArrayList<>();
    ArrayList<RecentNumber> recentItems = new ArrayList<>();
    ArrayList<String> numbers = new ArrayList<>();
    DialogHelper dialogs;
    /**
     * Set only when a contact is picked and saved with the number in each RecentNumber. It keeps
     * its previous value if the number is later typed by hand.
     */
    String contactName = "";
    ArrayList<String> contactNumbers = new ArrayList<>();
    /**
     * The type spinner reads its main, plain or alternate code and passes it to showDenominations.
     */
    AddressKeys selectedCategory;
    /**
     * Starts at 0 and becomes 1 once the stripped input is longer than three characters. Nothing
     * in this class sets it back, and both showDenominations and the provider spinner wait for it.
     */
    int typedFlag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Holds the host activity; later code casts it to Activity and, after a purchase, to
        // MainActivity.
        context = getActivity();
        api = new ApiClient(context);
        dialogs = new DialogHelper(context);
        session = new PrefsManager(context);

        View view = inflater.inflate(R.layout.fragment_voucher_game, container, false);

        numberInput = (AutoCompleteTextView) view.findViewById(R.id.et_notujuan);
        jenisSpinner = (Spinner) view.findViewById(R.id.sp_jenispulsa);
        providerSpinner = (Spinner) view.findViewById(R.id.sp_provider);
        nominalGrid = (GridView) view.findViewById(R.id.gv_nominal);
        recentLayout = (LinearLayout) view.findViewById(R.id.ll_recent);
        recentList = (ListView) view.findViewById(R.id.lv_recentNumber);
        // Tapping a recent entry copies its number into the input, which also fires the input's
        // TextWatcher.
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                RecentNumber item = (RecentNumber) parent.getItemAtPosition(position);
                numberInput.setText(item.getNumber());
            }
        });
        contactButton = (ImageButton) view.findViewById(R.id.btn_contact);
        operatorButton = (ImageButton) view.findViewById(R.id.btn_operator);

        operatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperatorDialog();
            }
        });

        // The cached provider JSON is parsed at once when present. Otherwise it is fetched, and
        // the response is stored and parsed later in the callback.
        if (session.getString2("").isEmpty()) {
            api.getProviderList(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String jsonString) {
                    session.setString("", jsonString);
                    parseProviders(jsonString);
                }
            });
        } else {
            parseProviders(session.getString2(""));
        }

        // On the network path, populateOperatorSpinner is called again after parsing, because the
        // call further down runs before the response arrives, while operators is still empty.
        if (session.getString2("").isEmpty()) {
            api.getVoucherProducts(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String jsonString) {
                    session.setString("", jsonString);
                    parseOperators(jsonString);
                    populateOperatorSpinner();
                }
            });
        } else {
            parseOperators(session.getString2(""));
        }

        loadRecentNumbers();

        recentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Removal happens only after the user confirms, and the list is then rebuilt from
                // preferences so the deleted entry disappears.
                dialogs.showNegativeConfirmDialog("", context.getString(R.string.hapus_nomor_dari_daftar), getString(R.string.hapus), getString(R.string.batal), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        session.removeCustomer((RecentNumber) parent.getItemAtPosition(position));
                        loadRecentNumbers();
                    }
                });
                return false;
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Yes we need the permission
                if (ContextCompat.checkSelfPermission(context,
                        DepositItem.decode("")) != PackageManager.PERMISSION_GRANTED) {
                    // While the permission is not granted, this tap only requests it with code 401
                    // and opens no picker, so the user has to tap again afterwards.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            LocationRecord.decode(""))) {

                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{},
                                401);
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{}, 401);
                    }
                } else {
                    // Fire up a contact-picker
                    Intent contactPickerIntent = new Intent(DepositItem.decode(""),
                            ContactsContract.Contacts.CONTENT_URI);
                    // Request code 1 is the one onActivityResult checks for a picked contact.
                    startActivityForResult(contactPickerIntent, 1);
                }
            }
        });

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two substrings are stripped before measuring, so those characters do not count
                // toward the length threshold.
                String number = s.toString().replace(JsonKeys.decode(""), "")
                        .replace(GifDecoder.decodeText(""), "");

                // Example: an input of four digits gives length 4 > 3, so the flag is set and the
                // grid refreshes; three digits leave it unchanged.
                if (number.length() > 3) {
                    typedFlag = 1;

                    Product operator = (Product) providerSpinner.getSelectedItem();
                    // An empty spinner gives null, which becomes an empty filter, and
                    // showDenominations then shows an empty grid.
                    showDenominations(operator == null ? "" : operator.getOperator());
                }
            }
        });

        nominalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A purchase needs a destination number, so an empty input only shows an info
                // dialog.
                if (numberInput.getText().toString().isEmpty()) {
                    dialogs.showTextDialog(context.getString(R.string.info), context.getString(R.string.masukannotujuan));
                    return;
                }

                // When the session flag is false, LoginActivity is started on the host activity
                // with code 300, so its result reaches the activity rather than this fragment's
                // onActivityResult.
                if (session.getBoolean2("")) {
                    final Product product = (Product) parent.getItemAtPosition(position);

                    // The confirmation text is built from the product's name, denomination and
                    // price, each joined with decoded separators.
                    dialogs.showNegativeConfirmDialog(context.getString(R.string.konfvgame), context.getString(R.string.qvgame) + LoginSnackbar.xorDecode("") + product.getName() + DokuItem.decode("") + context.getString(R.string.denom) + LoginSnackbar.xorDecode("") + product.getDenom() + DokuItem.decode("") + context.getString(R.string.harga) + LoginSnackbar.xorDecode("") + product.getPrice()
                            , context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A numeric PIN field whose characters are masked on screen.
                                    final EditText pinInput = new EditText(context);
                                    pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                                    final Product selectedProduct = product;

                                    // The number is saved to history as soon as the first
                                    // confirmation is accepted, so it is stored even if the PIN
                                    // dialog is then abandoned.
                                    session.addCustomer(new RecentNumber(contactName, numberInput.getText().toString(), "", "", ""));

                                    Gson gson = new Gson();

                                    dialogs.showInputDialog(context.getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            session.addCustomer(new RecentNumber(contactName, numberInput.getText().toString(), "", "", ""));
                                            Gson gson = new Gson();

                                            // Sends the product code, the number with one
                                            // substring removed, and the PIN exactly as typed.
                                            api.buyVoucher(selectedProduct.getCode(),
                                                    numberInput.getText().toString().replace(LocaleHelper.decodeXor(""), ""), pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                                                        @Override
                                                        public void onResponse(String jsonString) {
                                                            try {
                                                                // On success, one field of the response is shown,
                                                                // and confirming replaces the screen with
                                                                // SubMenuFragment. A response that is not JSON, or
                                                                // that lacks that field, throws JSONException and
                                                                // shows the generic retry dialog.
                                                                JSONObject body = new JSONObject(jsonString);
                                                                dialogs.showConfirmDialog(context.getString(R.string.sukses), body.getString(XorText.xorTransform("")), context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        ((MainActivity) context).changeFragment(new SubMenuFragment());
                                                                    }
                                                                });
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                dialogs.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                                                            }

                                                        }
                                                    });
                                        }
                                    });
                                }
                            }
                    );
                } else {
                    ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                }
            }
        });

        jenisSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen label, compared ignoring case, to one of selectedCategory's
                // codes; a label that matches none leaves the grid unchanged.
                CharSequence selected = parent.getItemAtPosition(position).toString();

                if (selected.toString().equalsIgnoreCase(
                        XorDecoderAh.decode(""))) {
                    showDenominations(selectedCategory.getMainCode());
                } else {
                    if (selected.toString().equalsIgnoreCase(
                            KeyValue.decode("")))

                        showDenominations(selectedCategory.getCode());
                    else if (selected.toString().equalsIgnoreCase(
                            XorDecoderAh.decode("")))
                        showDenominations(selectedCategory.getAltCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // On the cached path, operators is already filled here, so the spinner gets its entries at
        // once.
        populateOperatorSpinner();

        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection events are ignored until typedFlag is 1. This includes the one that
                // may follow setting the adapter, so the grid stays empty before a number is
                // typed.
                Log.e(ViewFactory.xorDecode(""), MovieItem.decode("") + typedFlag);
                if (typedFlag == 1) {
                    Product selectedProvider = (Product) parent.getItemAtPosition(position);
                    showDenominations(selectedProvider.getOperator());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(DepositItem.decode(""));
        // Only a successful contact pick is handled. AppUtils.getContactData turns the returned
        // URI into a bundle holding the contact name and a list of its numbers.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //the user has picked a contact
            //we will need to extract the number from this contact
            Bundle bundle = AppUtils.getContactData(context, data.getData());
            contactName = bundle.getString(NamedCodeItem.decode(""));
            //here we create a list or original numbers(as they are stored)
            final ArrayList<String> names = bundle.getStringArrayList(DepositItem.decode(""));

            // With more than one number, a plain list dialog lets the user choose one. The chosen
            // number is cleaned with replaceAll, so each decoded argument is used as a regular
            // expression, then written to the input before the dialog closes.
            if (names.size() > 1) {
                final Dialog dialog = new Dialog(context);
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        numberInput.setText(names.get(position).replaceAll(Invoice.decode(""), "").replaceAll(IndexedLabel.decode(""), "").replaceAll(Invoice.decode(""), "").replaceAll(IndexedLabel.decode(""), ""));
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(list);
                dialog.show();
            } else {
                // With a single number, the first entry is cleaned by the same kind of replaceAll
                // chain and written directly to the input.
                numberInput.setText(names.get(0).replaceAll(NamedCodeItem.decode(""), "").replaceAll(DepositItem.decode(""), "").replaceAll(NamedCodeItem.decode(""), "").replaceAll(DepositItem.decode(""), ""));
            }
        }
    }

    /**
     * Opens a full-screen search dialog over the distinct operators. It replaces operatorAdapter
     * with a new adapter, so searchWatcher filters this dialog's list, not the spinner's. Tapping
     * an operator refreshes the grid through showDenominations and closes the dialog.
     */
    void showOperatorDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cari_produk);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        // Quadratic de-duplication against uniqueOperators by case-insensitive operator name; the
        // inner loop keeps scanning even after a match is found.
        for (int i = 0; i < operators.size(); i++) {
            boolean exists = false;
            for (int j = 0; j < uniqueOperators.size(); j++) {
                if (uniqueOperators.get(j).getOperator().equalsIgnoreCase(operators.get(i).getOperator())) {
                    exists = true;
                }
            }
            if (!exists) {
                uniqueOperators.add(operators.get(i));
            }
        }
        operatorAdapter = new OperatorAdapter2(context, R.layout.list_operator, uniqueOperators);

        EditText searchInput = (EditText) dialog.findViewById(R.id.et_cariProduk);
        searchInput.addTextChangedListener(searchWatcher);

        ListView operatorDialog = (ListView) dialog.findViewById(R.id.lv_produk);
        operatorDialog.setAdapter(operatorAdapter);
        operatorDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product selectedItem = (Product) parent.getItemAtPosition(position);

                System.out.println(StatusRecord.decode("") + selectedItem);
                showDenominations(selectedItem.getOperator());
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds recentItems from the customers stored in preferences, keeping only entries whose
     * category matches the filter string.
     */
    void loadRecentNumbers() {
        recentItems.clear();

        ArrayList<RecentNumber> customers = session.getCustomers();

        for(int i = 0; i < customers.size(); i++)
        {
            Log.d(DepositItem.decode(""), NamedCodeItem.decode("") + customers.get(i).getName() + DepositItem.decode("") + customers.get(i).getNumber() + NamedCodeItem.decode("") + customers.get(i).getCategory());
            // A customer with a null category causes one preference entry to be removed and stops
            // the loop, so customers after it are not listed on this load.
            if(customers.get(i).getCategory() == null)
            {
                session.remove("");
                break;
            }
            else if(customers.get(i).getCategory().equalsIgnoreCase(""))
            {
                recentItems.add(customers.get(i));
            }
        }

        // The recent section is made visible once at least one entry exists. This method never
        // hides it again, so after the last entry is deleted it stays visible with an empty list.
        if (recentItems.size() > 0)
            recentLayout.setVisibility(View.VISIBLE);
        CustomerHistoryAdapter adapter = new CustomerHistoryAdapter(context, R.layout.list_histori_pelanggan, recentItems);
        recentList.setAdapter(adapter);
    }

    /**
     * Clears operators and refills it from the JSON data array. It keeps a product only when one
     * field equals the filter string, ignoring case, and another does not contain a decoded
     * substring. Each kept product is built from seven string fields.
     */
    void parseOperators(String jsonString) {
        try {
            operators.clear();
            JSONObject response = new JSONObject(jsonString);
            JSONArray data = response.getJSONArray(DepositItem.decode(""));
            for (int i = 0; i < data.length(); i++) {
                JSONObject product = data.getJSONObject(i);

                if (product.getString(NamedCodeItem.decode("")).equalsIgnoreCase("") && !product.getString(DepositItem.decode("")).contains(NamedCodeItem.decode("")))
                    operators.add(new Product(product.getString(DepositItem.decode("")), product.getString(NamedCodeItem.decode("")), product.getString(DepositItem.decode("")), product.getString(NamedCodeItem.decode("")), product.getString(DepositItem.decode("")), product.getString(NamedCodeItem.decode("")), product.getString(DepositItem.decode(""))));
            }
        } catch (JSONException e) {
            // A JSONException stops the loop, so operators keeps the products added before the
            // failing entry; malformed input can therefore leave a partial list rather than an
            // empty one.
            e.printStackTrace();
        }
    }

    /**
     * Clears providers and builds one AddressKeys from four string fields of each array entry. A
     * parse error leaves the entries read so far.
     */
    void parseProviders(String jsonString) {
        try {
            providers.clear();
            JSONObject response = new JSONObject(jsonString);
            JSONArray data = response.getJSONArray(NamedCodeItem.decode(""));
            for (int i = 0; i < data.length(); i++) {
                JSONObject provider = data.getJSONObject(i);
                providers.add(new AddressKeys(provider.getString(DepositItem.decode("")), provider.getString(NamedCodeItem.decode("")), provider.getString(DepositItem.decode("")), provider.getString(NamedCodeItem.decode(""))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the operators whose names are not yet in uniqueOperators and gives the spinner a new
     * adapter. Example: names "A", "a", "B" leave uniqueOperators with the first "A" entry and
     * "B".
     */
    void populateOperatorSpinner() {
        for (int i = 0; i < operators.size(); i++) {
            boolean exists = false;
            for (int j = 0; j < uniqueOperators.size(); j++)
                if (uniqueOperators.get(j).getOperator().equalsIgnoreCase(operators.get(i).getOperator()))
                    exists = true;
            if (!exists)
                uniqueOperators.add(operators.get(i));
        }

        operatorAdapter = new OperatorAdapter2(context, R.layout.list_operator, uniqueOperators);
        providerSpinner.setAdapter(operatorAdapter);
    }

    /**
     * Fills the grid with products whose operator equals the filter exactly. contentEquals is
     * case-sensitive, unlike the case-insensitive de-duplication, so a filter "A" skips products
     * stored under "a".
     */
    public void showDenominations(String filter) {
        Log.e(NamedCodeItem.decode(""), DepositItem.decode("") + filter);
        filteredProducts.clear();
        Log.e(NamedCodeItem.decode(""), DepositItem.decode("") + typedFlag);
        Log.e(NamedCodeItem.decode(""), DepositItem.decode("") + String.valueOf(typedFlag == 1));
        // Products are only listed once a number has been typed
        if (!filter.equals("") && typedFlag == 1) {
            Log.e(NamedCodeItem.decode(""), DepositItem.decode(""));
            for (int i = 0; i < operators.size(); i++) {
                if (filter.contentEquals((operators.get(i).getOperator()))) {
                    filteredProducts.add(operators.get(i));
                    Log.e(NamedCodeItem.decode(""), DepositItem.decode(""));
                }
            }
        }

        Log.e(NamedCodeItem.decode(""), DepositItem.decode("") + filteredProducts.size());
        DenomAdapter denoms = new DenomAdapter(context, R.layout.list_denom, filteredProducts);
        // The adapter sorts the matched products by value before the grid shows them.
        denoms.sortByValue();
        nominalGrid.setAdapter(denoms);
    }

    /**
     * Passes the full search text to whichever adapter operatorAdapter currently holds on every
     * edit. Before showOperatorDialog has run, this is the spinner's adapter.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            int textLength = input.length();
            operatorAdapter.filter(input);
        }
    };
}
