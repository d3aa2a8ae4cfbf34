/*
 * Drives a purchase screen where the user enters or picks a destination number, chooses an
 * operator and taps a nominal to buy it. onCreateView binds the views, loads categories and
 * products from stored responses or from the server, and wires every listener. parseProducts feeds
 * buildOperators and filterNominals, which rebuild the operator spinner and the nominal grid from
 * the shared products list. A nominal tap starts a chain of callbacks: a customer check, a
 * confirmation dialog, a PIN prompt, then the purchase request, each step started only from the
 * one before it.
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
import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.SubMenuFragment;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.adapter.CustomerHistoryAdapter;
import com.prilarel.paytren.adapter.DenomAdapter;
import com.prilarel.paytren.adapter.OperatorAdapter2;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.AddressKeys;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.RecentNumber;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.TransactionRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the shared product lists that the spinner, grid and product dialog all read and
 * rebuild.
 */
public class HistoryFragment extends Fragment
{

    /**
     * Set to the hosting activity in onCreateView; later code casts it to Activity and
     * MainActivity.
     */
    Context context;
    PrefsManager storage;
    ApiClient apiClient;

    /**
     * Full list parsed from the products response; cleared and refilled on each parseProducts
     * call.
     */
    ArrayList<Product> products = new ArrayList();
    ArrayList<AddressKeys> categories = new ArrayList();
    /**
     * Backs the nominal grid; filterNominals clears and refills it on every call.
     */
    ArrayList<Product> filteredProducts = new ArrayList();
    /**
     * Holds the first product seen for each distinct operator, compared case-insensitively; it is
     * appended to and never cleared, so repeated builds only add operators not yet present.
     */
    ArrayList<Product> operators = new ArrayList();
    ArrayList<RecentNumber> recentNumbers = new ArrayList();
    ArrayList<String> phoneNumbers = new ArrayList();
    ArrayList<String> stringEntries = new ArrayList();
    /**
     * Read by the type spinner listener to pick which option to filter nominals by.
     */
    AddressKeys category;
    /**
     * Replaced by both buildOperators and showProductDialog; searchWatcher filters whichever
     * adapter was assigned last.
     */
    OperatorAdapter2 operatorAdapter;
    /**
     * Filled from the contact picker result in onActivityResult.
     */
    String contactName = "";
    DialogHelper dialogHelper;

    // 1 once a destination number has been entered; only then are nominals listed
    int filterMode = 0;
    // true once the products have been asked of the server; products missing from its answer are not asked for again
    boolean productsRequested = false;

    Spinner pulsaTypeSpinner;
    Spinner operatorSpinner;

    GridView nominalGrid;
    LinearLayout recentLayout;
    ListView recentList;

    ImageButton contactButton, operatorButton;

    private AutoCompleteTextView phoneInput;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The context is set first because the ApiClient, DialogHelper and PrefsManager built
        // below all take it.
        context = getActivity();
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        storage = new PrefsManager(context);

        View v = inflater.inflate(R.layout.fragment_voucher_pln, container, false);

        phoneInput = (AutoCompleteTextView) v.findViewById(R.id.et_notujuan);
        pulsaTypeSpinner = (Spinner) v.findViewById(R.id.sp_jenispulsa);
        operatorSpinner = (Spinner) v.findViewById(R.id.sp_provider);
        nominalGrid = (GridView) v.findViewById(R.id.gv_nominal);
        recentLayout = (LinearLayout) v.findViewById(R.id.ll_recent);
        recentList = (ListView) v.findViewById(R.id.lv_recentNumber);
        // Tapping a recent entry only copies its number into the input; it fires the input's text
        // watcher like typing would.
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                RecentNumber recent = (RecentNumber) adapterView.getItemAtPosition(i);
                phoneInput.setText(recent.getNumber());
            }
        });
        contactButton = (ImageButton) v.findViewById(R.id.btn_contact);
        operatorButton = (ImageButton) v.findViewById(R.id.btn_operator);
        // Opens the full-screen operator search dialog.
        operatorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showProductDialog();
            }
        });
        // Views are bound above before any parsing, because parsing from a stored response runs
        // synchronously and parseProducts writes straight into the operator spinner and nominal
        // grid. When storage returns an empty string the response is fetched, stored, then parsed
        // in the callback; otherwise the stored string is parsed at once.
        if(storage.getString2("").isEmpty())
        {
            apiClient.loadCategories(new ApiClient.ResponseCallback()
            {
                @Override public void onResponse(String responseData)
                {
                    storage.setString("", responseData);
                    parseCategories(responseData);
                }
            });
        } else
        {
            parseCategories(storage.getString2(""));
        }

        if(storage.getString2("").isEmpty())
        {
            // Set before the request so that a response with no matching products does not make
            // parseProducts request them a second time.
            productsRequested = true;
            apiClient.loadProducts(new ApiClient.ResponseCallback()
            {
                @Override public void onResponse(String responseData)
                {
                    storage.setString("", responseData);
                    parseProducts(responseData);
                }
            });
        } else
        {
            parseProducts(storage.getString2(""));
        }


        // Fills the recent-numbers list before its long-click handler is attached.
        refreshRecentNumbers();
        recentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int i, long l)
            {
                dialogHelper.showNegativeConfirmDialog("", context.getString(R.string.hapus_nomor_dari_daftar), getString(R.string.hapus), getString(R.string
                        .batal), new DialogInterface.OnClickListener()
                {
                    @Override public void onClick(DialogInterface dialogInterface, int j)
                    {
                        // After removal the list is rebuilt from storage, so the shown list and
                        // stored customers stay in step.
                        storage.removeCustomer((RecentNumber) adapterView.getItemAtPosition(i));
                        refreshRecentNumbers();
                    }
                });
                return false;
            }
        });

        // Without the permission, a request is made with code 401 through the activity, so its
        // result goes to the activity and this click does nothing more; the user must tap again
        // once it is granted.
        contactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                if(ContextCompat.checkSelfPermission(context, ActionKeys2.decode("")) != PackageManager.PERMISSION_GRANTED)
                {
                    if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, LoginSnackbar.xorDecode("")))
                    {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{}, 401);
                    } else
                    {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{}, 401);
                    }
                } else
                {
                    // Started through the fragment, so the result comes back to this fragment's
                    // onActivityResult with request code 1.
                    Intent i = new Intent(ActionKeys2.decode(""), ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(i, 1);
                }
            }
        });


        phoneInput.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            // Once the input is longer than three characters, for example after typing four
            // digits, filterMode becomes 1 and stays 1 even if the text is later shortened. Every
            // further edit re-filters by the first product's operator, replacing any operator
            // chosen earlier.
            @Override public void afterTextChanged(Editable editable)
            {
                if(editable.toString().length() > 3)
                {
                    filterMode = 1;
                    filterNominals(products.isEmpty() ? "" : products.get(0).getOperator());
                }
            }
        });

        // Each guard below returns early, so the order matters: number present, then signed-in
        // flag, then the stored level above 1, and only then the network check.
        nominalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                if(phoneInput.getText().toString().isEmpty())
                {
                    dialogHelper.showTextDialog(context.getString(R.string.info), context.getString(R.string.masukannotujuan));
                    return;
                }

                // Started through the activity rather than the fragment, so request code 300 is
                // delivered to the activity, not to this fragment's onActivityResult.
                if(!storage.getBoolean2(""))
                {
                    ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                    return;
                }

                // A stored value of 0 or 1 shows the upgrade dialog; only 2 or more goes on to the
                // purchase.
                if(storage.getInt2("") <= 1)
                {
                    dialogHelper.showUpgradeDialog();
                    return;
                }

                // The PIN field is made before the customer check so that the nested callbacks
                // below can read the same instance when the purchase is submitted.
                final EditText pinText = new EditText(context);
                pinText.setInputType(InputType.TYPE_CLASS_NUMBER);
                pinText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                final Product selected = (Product) adapterView.getItemAtPosition(i);

                // The number is sent with one substring removed, while the confirmation text and
                // the purchase below use the raw input.
                apiClient.checkCustomer(phoneInput.getText().toString().replace(ApiStrings.decode(""), ""), new ApiClient.ResponseCallback()
                {
                    @Override public void onResponse(String responseData)
                    {
                        try
                        {
                            JSONObject idplResult = new JSONObject(responseData);
                            // When the checked field contains the marker string, the server
                            // message is shown and the flow stops before any confirmation.
                            if(idplResult.getString(BookingExtras.decode("")).contains(CodeAmountRecord.decode("")))
                            {
                                dialogHelper.showTextDialog(BookingExtras.decode(""), idplResult.getString(CodeAmountRecord.decode("")));
                                return;
                            }

                            // Read again from the input at response time, so text edited during
                            // the request is what gets confirmed.
                            String idPelanggan = phoneInput.getText().toString();

                            dialogHelper.showNegativeConfirmDialog(context.getString(R.string.konfirmasi), new StringBuilder().insert(0, context.getString(R
                                    .string.belitoken))
                                    .append(BookingExtras.decode("")).append(selected.getName())
                                    .append(CodeAmountRecord.decode(""))
                                    .append(context.getString(R.string.keidpelanggan))
                                    .append(idPelanggan)
                                    .append(BookingExtras.decode(""))
                                    .append(idplResult.getString(CodeAmountRecord.decode("")))
                                    .append(BookingExtras.decode(""))
                                    .append(context.getString(R.string.nlanjut)).toString(), context.getString(R.string.lanjutkan), context.getString(R
                                    .string.batal), new
                                    DialogInterface.OnClickListener()
                            {
                                @Override public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    // The number is saved as a recent customer as soon as the user
                                    // confirms, before the PIN is entered or the purchase
                                    // succeeds.
                                    storage.addCustomer(new RecentNumber("", phoneInput.getText().toString(), "", "", ""));
                                    new Gson();
                                    dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), pinText, new DialogInterface.OnClickListener()
                                    {
                                        @Override public void onClick(DialogInterface dialogInterface, int i)
                                        {
                                            // Sends the selected product code, the current input
                                            // and the typed PIN; a response that fails to parse as
                                            // JSON is only printed and the user sees no dialog.
                                            apiClient.submitPurchase(selected.getCode(), phoneInput.getText().toString(), "", pinText
                                                    .getText().toString(), new ApiClient.ResponseCallback()
                                            {
                                                @Override public void onResponse(final String responseData)
                                                {
                                                    try
                                                    {
                                                        JSONObject resultObject = new JSONObject(responseData);

                                                        // The success dialog shows one field of the purchase
                                                        // response; its button replaces this screen with
                                                        // SubMenuFragment through MainActivity.
                                                        dialogHelper.showConfirmDialog(context.getString(R.string.sukses), resultObject.getString
                                                                (KeyValue.decode("")), context
                                                                .getString(R.string.btnsv), new DialogInterface.OnClickListener()
                                                        {
                                                            @Override public void onClick(DialogInterface dialogInterface, int j)
                                                            {
                                                                ((MainActivity) context).changeFragment(new SubMenuFragment());
                                                            }
                                                        });
                                                    } catch(JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });


                        } catch(JSONException e)
                        {
                            // A customer-check response that is not valid JSON ends the flow here
                            // with only a stack trace.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Maps the chosen type label to one of the category's options and filters nominals by it;
        // a label matching none of the branches leaves the grid unchanged.
        pulsaTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                String selected = adapterView.getItemAtPosition(i).toString();
                if(selected.equalsIgnoreCase(TransactionRecord.decode("")))
                {
                    filterNominals(category.getOptionD());
                } else if(selected.equalsIgnoreCase(RequestHelper.decrypt("")))
                {
                    filterNominals(category.getOptionA());
                } else if(selected.equalsIgnoreCase(TransactionRecord.decode("")))
                {
                    filterNominals(category.getOptionC());
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
        // Position i indexes operators directly, which relies on the spinner adapter being built
        // from that same list in buildOperators.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                Product pd = operators.get(i);
                filterNominals(pd.getOperator());
                Log.e(ActionKeys2.decode(""), AuthPayload.decodeString(""));
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
        return v;
    }

    // Handles the contact picker: fills in the chosen phone number
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(CustomerOrder.decode(""));
        // Only request code 1 with RESULT_OK is handled, which matches the contact picker started
        // from the contact button.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            // The helper returns a bundle holding the contact's name and a list of its numbers.
            Bundle result = AppUtils.getContactInfo(context, data.getData());

            contactName = result.getString(MenuItem2.decode(""));
            final ArrayList numbers = result.getStringArrayList(CustomerOrder.decode(""));

            // With several numbers the user picks one from a simple list dialog; each chosen
            // number has pattern matches removed with replaceAll, which treats its argument as a
            // regular expression.
            if(numbers.size() > 1)
            {
                final Dialog dialog_pilihkontak = new Dialog(context);
                final ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, numbers));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        String thisNumber = (String) numbers.get(position);
                        phoneInput.setText(thisNumber
                                .replaceAll(ExtraKeyNews.decode(""), "")
                                .replaceAll(RuteModel.decode(""), "")
                                .replaceAll(ExtraKeyNews.decode(""), "")
                                .replaceAll(RuteModel.decode(""), ""));
                        dialog_pilihkontak.dismiss();
                    }
                });
                dialog_pilihkontak.setContentView(list);
                dialog_pilihkontak.show();
            } else
            {
                // With a single number it is cleaned the same way and put into the input directly,
                // with no dialog.
                phoneInput.setText(((String) numbers.get(0)).replaceAll(MenuItem2.decode(""), "").replaceAll(CustomerOrder.decode(""), "")
                        .replaceAll(MenuItem2.decode(""), "")
                        .replaceAll(CustomerOrder.decode(""), ""));
            }

        }
    }

    /**
     * Rebuilds the grid from products whose operator matches exactly, case-sensitive through
     * contentEquals. While filterMode is 0 nothing is added, so choosing an operator before a
     * number has been typed shows an empty grid.
     */
    public void filterNominals(String operator)
    {
        Log.e(CustomerOrder.decode(""), new StringBuilder().insert(0, MenuItem2.decode("")).append(operator).toString());
        // Cleared before filtering so results never pile up across calls.
        filteredProducts.clear();

        Log.e(CustomerOrder.decode(""), new StringBuilder().insert(0, MenuItem2.decode("")).append(filterMode).toString());
        Log.e(CustomerOrder.decode(""), new StringBuilder().insert(0, MenuItem2.decode("")).append(String.valueOf(filterMode == 1)).toString());
        if(filterMode == 1)
        {
            for(int i = 0; i < products.size(); i++)
            {
                if(operator.contentEquals(products.get(i).getOperator()))
                {
                    filteredProducts.add(products.get(i));
                }
            }
        }

        // A fresh adapter is created each call and sorted by value before it is attached to the
        // grid.
        DenomAdapter denomAdapter = new DenomAdapter(context, R.layout.list_denom, filteredProducts);
        denomAdapter.sortByValue();
        nominalGrid.setAdapter(denomAdapter);
    }

    /**
     * Rebuilds the recent-numbers list from stored customers, keeping only entries whose type
     * matches the filter string.
     */
    void refreshRecentNumbers()
    {
        recentNumbers.clear();
        ArrayList<RecentNumber> fullData = storage.getCustomers();

        for(int i = 0; i < fullData.size(); i++)
        {
            Log.d(CustomerOrder.decode(""), new StringBuilder().insert(0, MenuItem2.decode("")).append
                    (fullData.get(i).getName())
                    .append(CustomerOrder.decode("")).append(fullData.get(i).getNumber())
                    .append(MenuItem2.decode("")).append(fullData.get(i).getType()).toString());
            // An entry with no type makes the method remove a stored preference and stop the loop,
            // so entries after it are not examined in this pass.
            if(fullData.get(i).getType() == null)
            {
                storage.removePref("");
                break;
            }
            if(fullData.get(i).getType().equalsIgnoreCase(""))
            {
                recentNumbers.add(fullData.get(i));
            }
        }
        // The layout is only ever made visible here; when the list becomes empty it keeps its
        // current visibility.
        if(recentNumbers.size() > 0)
        {
            recentLayout.setVisibility(View.VISIBLE);
        }
        CustomerHistoryAdapter adapter = new CustomerHistoryAdapter(context, R.layout.list_histori_pelanggan, recentNumbers);
        recentList.setAdapter(adapter);
    }

    /**
     * Parses the products response, keeps the products that match the filter, rebuilds the
     * operators, then shows nominals for the first kept product's operator.
     */
    void parseProducts(String responseData)
    {
        try
        {
            // Cleared inside the try, so bad JSON leaves products empty, or holding those parsed
            // before the failing entry.
            products.clear();
            JSONObject rootObject = new JSONObject(responseData);
            JSONArray dataList = rootObject.getJSONArray(MenuItem2.decode(""));
            for(int i = 0; i < dataList.length(); i++)
            {
                JSONObject productObject = dataList.getJSONObject(i);
                // Only objects whose checked field matches the filter string become products; each
                // Product takes seven string fields from the object.
                if(productObject.getString(CustomerOrder.decode(""))
                                .equalsIgnoreCase(""))
                    products.add(new Product(productObject.getString(MenuItem2.decode("")), productObject.getString(CustomerOrder.decode("")),
                            productObject.getString(MenuItem2.decode("")), productObject.getString(CustomerOrder.decode("")), productObject.getString
                            (MenuItem2.decode("")), productObject.getString(CustomerOrder.decode("")), productObject.getString(MenuItem2.decode(""))));
            }

        } catch(JSONException e)
        {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so the spinner always gets an adapter over the current
        // operators.
        buildOperators();

        // The grid starts on the first product's operator, and still shows nothing until
        // filterMode is 1.
        if(products.size() > 0)
        {
            filterNominals(products.get(0).getOperator());
        } else if(!productsRequested)
        {
            // With no products and no earlier request, one server request is made and its response
            // is stored and parsed again; the flag stops this from looping when the server also
            // yields nothing.
            productsRequested = true;
            apiClient.loadProducts(new ApiClient.ResponseCallback()
            {
                @Override public void onResponse(String responseData)
                {
                    storage.setString("", responseData);
                    parseProducts(responseData);
                }
            });
        }
    }

    /**
     * Rebuilds categories from the response, four string fields for each entry; a JSON error
     * leaves the entries parsed so far.
     */
    void parseCategories(String responseData)
    {
        try
        {
            categories.clear();
            JSONObject rootObject = new JSONObject(responseData);
            JSONArray dataList = rootObject.getJSONArray(MenuItem2.decode(""));
            for(int i = 0; i < dataList.length(); i++)
            {
                JSONObject productObject = dataList.getJSONObject(i);
                categories.add(new AddressKeys(productObject.getString(CustomerOrder.decode("")), productObject.getString(MenuItem2.decode("")),
                        productObject.getString(CustomerOrder.decode("")), productObject.getString(MenuItem2.decode(""))));
            }

        } catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends each product whose operator is not yet in operators, so the first product for an
     * operator stands for it. For example, products with operators A, a and B add only the A and B
     * products.
     */
    void buildOperators()
    {
        for(int i = 0; i < products.size(); i++)
        {
            boolean found = false;
            for(int j = 0; j < operators.size(); j++)
            {
                // The inner loop does not stop at the first match; found only records whether any
                // match exists.
                if(operators.get(j).getOperator().equalsIgnoreCase(products.get(i).getOperator()))
                {
                    found = true;
                }
            }
            if(!found)
                operators.add(products.get(i));
        }
        // The operator spinner gets a new adapter on every call, and its selection listener then
        // filters nominals.
        operatorAdapter = new OperatorAdapter2(context, R.layout.list_operator, operators);
        operatorSpinner.setAdapter(operatorAdapter);
    }

    /**
     * Shows a full-screen, untitled dialog listing operators, with a search box; picking one
     * filters nominals and closes the dialog.
     */
    void showProductDialog()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cari_produk);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        // The same dedupe as buildOperators, run again so operators includes any products added
        // since the last build.
        for(int i = 0; i < products.size(); i++)
        {
            boolean found = false;
            for(int j = 0; j < operators.size(); j++)
            {
                if(operators.get(j).getOperator().equalsIgnoreCase(products.get(i).getOperator()))
                {
                    found = true;
                }
            }
            if(!found)
                operators.add(products.get(i));
        }
        // Replacing the field means searchWatcher now filters this dialog's list rather than the
        // spinner's adapter.
        operatorAdapter = new OperatorAdapter2(context, R.layout.list_operator, operators);

        EditText searchInput = (EditText) dialog.findViewById(R.id.et_cariProduk);
        // Attached after the adapter is assigned above, so the first keystroke already filters the
        // dialog's list.
        searchInput.addTextChangedListener(searchWatcher);
        ListView productList = (ListView) dialog.findViewById(R.id.lv_produk);
        productList.setAdapter(operatorAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Product pd = (Product) adapterView.getItemAtPosition(i);
                System.out.println(new StringBuilder().insert(0, DialogHelper.decrypt("")).append(pd).toString());
                // Calls filterNominals directly; the spinner selection is not changed to match.
                filterNominals(pd.getOperator());
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends the whole search text to the current operator adapter after every edit; it reads
     * operatorAdapter at each call rather than keeping a reference.
     */
    TextWatcher searchWatcher = new TextWatcher()
    {
        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override public void afterTextChanged(Editable editable)
        {
            String lKeyword = editable.toString();
            int size = lKeyword.length();
            // An empty search string is passed through to the adapter the same as any other text.
            operatorAdapter.filter(lKeyword);
        }
    };
}
