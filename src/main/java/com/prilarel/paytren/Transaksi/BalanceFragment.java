/*
 * Loads the products of category() when the view is created and shows them, sorted, in a grid. A
 * tap runs buy, which checks the number and the login, then chains a confirmation dialog, a PIN
 * dialog and the voucher request; showResult reports the reply. parseProducts and showResult are
 * static and use only their arguments, so they can be called without an instance of this fragment.
 */
package com.prilarel.paytren.Transaksi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.SubMenuFragment;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.DenomAdapter;
import com.prilarel.paytren.model.Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys mobile credit (pulsa): the server's products of one category in a grid; a tap on one asks
 * for confirmation and the PIN, buys it for the number typed, then goes back to the menu.
 */
public class BalanceFragment extends Fragment {

    Context context;
    ApiClient api;
    DialogHelper dialogs;
    PrefsManager session;
    EditText numberInput;
    GridView nominalGrid;
    /**
     * Reused for every response; parseProducts clears and refills it in place.
     */
    ArrayList<Product> products = new ArrayList<>();

    /** The product category this screen sells. */
    String category() {
        // Read once in onCreateView to choose which products are requested; overriding it is
        // enough to sell another category with this same screen.
        return "PULSA";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        api = new ApiClient(context);
        dialogs = new DialogHelper(context);
        session = new PrefsManager(context);

        View view = inflater.inflate(R.layout.fragment_pulsa, container, false);
        numberInput = (EditText) view.findViewById(R.id.et_notujuan);
        nominalGrid = (GridView) view.findViewById(R.id.gv_nominal);
        nominalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The product is taken from the adapter, so the pick matches what is shown,
                // whatever order sortByValue leaves.
                buy((Product) parent.getItemAtPosition(position));
            }
        });

        api.getProducts(category(), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                showProducts(response);
            }
        });
        return view;
    }

    /** Fills products with the "data" list of a product or operator list response. */
    static void parseProducts(String response, ArrayList<Product> products) {
        // Cleared first, so a repeated response replaces the list instead of adding to it.
        products.clear();
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject product = data.getJSONObject(i);
                // Every entry needs all seven keys; a missing key throws, ends the loop and keeps
                // only the products before it.
                products.add(new Product(product.getString("id"), product.getString("code"), product.getString("operator"),
                        product.getString("name"), product.getString("denom"), product.getString("price"), product.getString("type")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void showProducts(String response) {
        parseProducts(response, products);
        // A new adapter is made for each response and sorted before it is attached to the grid.
        DenomAdapter adapter = new DenomAdapter(context, R.layout.list_denom, products);
        adapter.sortByValue();
        nominalGrid.setAdapter(adapter);
    }

    void buy(final Product product) {
        // Read once at tap time and kept final, so the purchase uses this number even if the field
        // changes while the dialogs are open.
        final String number = numberInput.getText().toString();
        if (number.isEmpty()) {
            dialogs.showTextDialog(getString(R.string.info), getString(R.string.masukannotujuan));
            return;
        }
        // Without a login, LoginActivity is started with request code 300 and this tap ends; the
        // member has to tap the product again after logging in.
        if (!session.getBoolean2("PREF_LOGIN")) {
            ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
            return;
        }
        // A fresh PIN field is made for each purchase: digits only, masked as a password.
        final EditText pinInput = new EditText(context);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // E.g. name "Pulsa 10000", number 0812 and price 10500 give "Pulsa 10000 0812" on the
        // first line and the price label followed by 10500 on the second.
        String message = product.getName() + " " + number + "\n" + getString(R.string.harga) + " " + product.getPrice();
        dialogs.showNegativeConfirmDialog(getString(R.string.konfirmasi), message, getString(R.string.lanjutkan), getString(R.string.batal),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The PIN dialog appears only once the member confirms the purchase.
                        dialogs.showInputDialog(getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the product code, not its id, together with the number and
                                // the PIN.
                                api.buyVoucher(product.getCode(), number, pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        showResult(context, dialogs, response);
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /** Shows the purchase's result; on success its OK goes back to the menu. */
    static void showResult(final Context context, DialogHelper dialogs, String response) {
        try {
            JSONObject result = new JSONObject(response);
            // Any rescode other than 0 shows the server's info and stops here.
            if (result.getInt("rescode") != 0) {
                dialogs.showTextDialog(context.getString(R.string.info), result.getString("info"));
                return;
            }
            // On success, the OK button swaps MainActivity's content for SubMenuFragment, so
            // context has to be a MainActivity here.
            dialogs.showConfirmDialog(context.getString(R.string.sukses), result.getString("info"), context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) context).showFragment(new SubMenuFragment());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON is shown as raw text instead of being dropped.
            dialogs.showTextDialog(context.getString(R.string.info), response);
        }
    }
}
