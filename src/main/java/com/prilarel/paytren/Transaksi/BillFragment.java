/*
 * Loads the operator list into the spinner when the view is built, then on the check button sends
 * the selected operator's code and the typed customer id to the server. A zero rescode opens a
 * confirmation that shows the server's info text. Continuing asks for the PIN, then sends the
 * code, the id, the amount the server gave and the PIN as the payment. BalanceFragment.showResult
 * displays the reply. Both the parsing of operators and the result dialog are shared with
 * BalanceFragment.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.OperatorAdapter2;
import com.prilarel.paytren.model.Product;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a postpaid bill (tagihan): pick the bill type, type the customer id and check the bill; the
 * server's answer tells the amount, which is paid with the PIN.
 */
public class BillFragment extends Fragment {

    Context context;
    ApiClient api;
    DialogHelper dialogs;
    PrefsManager session;
    Spinner operatorSpinner;
    EditText customerInput;
    /**
     * Filled by BalanceFragment.parseProducts from the operator response and handed to the
     * spinner's adapter; it stays empty until that response arrives.
     */
    ArrayList<Product> operators = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        api = new ApiClient(context);
        dialogs = new DialogHelper(context);
        session = new PrefsManager(context);
        // Without a login the fragment shows the login prompt instead, so the spinner, the input
        // and the button are never set up and checkBill can't be reached.
        if (!session.getBoolean2("PREF_LOGIN")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }

        View view = inflater.inflate(R.layout.fragment_tagihan, container, false);
        operatorSpinner = (Spinner) view.findViewById(R.id.sp_operator);
        customerInput = (EditText) view.findViewById(R.id.et_idpelanggan);
        view.findViewById(R.id.btn_cektagihan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBill();
            }
        });

        api.loadOperatorList(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                BalanceFragment.parseProducts(response, operators);
                operatorSpinner.setAdapter(new OperatorAdapter2(context, R.layout.list_operator, operators));
            }
        });
        return view;
    }

    void checkBill() {
        // The spinner has no selection until the operator list has loaded, so operator is null
        // before that or when the list is empty; the next check catches this.
        final Product operator = (Product) operatorSpinner.getSelectedItem();
        final String customerId = customerInput.getText().toString();
        if (operator == null) {
            dialogs.showTextDialog(getString(R.string.info), getString(R.string.pilih_jenis_tagihan));
            return;
        }
        if (customerId.isEmpty()) {
            customerInput.setError(getString(R.string.isiidpelanggan));
            customerInput.requestFocus();
            return;
        }
        api.checkBill(operator.getCode(), customerId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject bill = new JSONObject(response);
                    // A nonzero rescode shows the server's info and stops. On zero the same info
                    // text becomes the confirmation message.
                    if (bill.getInt("rescode") != 0) {
                        dialogs.showTextDialog(getString(R.string.info), bill.getString("info"));
                        return;
                    }
                    // The amount is the server's string, not anything the user typed, and it is
                    // passed unchanged through pay to payBill.
                    final String amount = bill.getString("amount");
                    dialogs.showNegativeConfirmDialog(getString(R.string.konfirmasi), bill.getString("info"), getString(R.string.lanjutkan),
                            getString(R.string.batal), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pay(operator.getCode(), customerId, amount);
                                }
                            });
                } catch (JSONException e) {
                    // A reply that isn't the expected JSON is only logged, so the user sees no
                    // dialog at all.
                    e.printStackTrace();
                }
            }
        });
    }

    void pay(final String productCode, final String customerId, final String amount) {
        // The PIN is read from DialogHelper's PIN field only when the dialog's button is pressed,
        // so it is the text typed into the PIN dialog just shown.
        dialogs.showPinInputDialog(getString(R.string.input_pin), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                api.payBill(productCode, customerId, amount, DialogHelper.getPinField().getText().toString(), new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        BalanceFragment.showResult(context, dialogs, response);
                    }
                });
            }
        });
    }
}
