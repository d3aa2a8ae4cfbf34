/*
 * Lets a signed-in user pay a bill by choosing an operator from a spinner, entering a customer id
 * and a nominal amount, then confirming with a PIN. The customer id can be typed, scanned as a
 * barcode, or picked from a recent-number list. The operator list comes from a stored preference
 * string when one is present; otherwise it is fetched with loadOperatorList, stored, and then
 * parsed. parseOperators fills allOperators, and buildOperatorChoices narrows that into
 * operatorChoices for the spinner adapter. The pay button checks a session flag, then
 * confirmPayment validates the inputs, shows a confirm dialog and, on confirm, calls payBill and
 * shows the server's result.
 */
package com.prilarel.paytren.Transaksi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.SubMenuFragment;
import com.prilarel.paytren.UI.CustomEditText;
import com.prilarel.paytren.Utility.AnyOrientationCaptureActivity;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.OperatorAdapter2;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.RecentNumber;
import com.prilarel.paytren.model.TextIdOperators;
import com.prilarel.paytren.model.TextIdServices;
import com.prilarel.paytren.model.XorDecoderAf;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends Fragment {

    Spinner operatorSpinner;
    Button payButton;
    LinearLayout recentLayout;
    CustomEditText customerIdInput;
    EditText nominalInput;
    ApiClient apiClient;
    ListView recentNumberList;

    PrefsManager sessionManager;
    Context context;
    /**
     * Every parsed operator that passed the filter in parseOperators, possibly several with the
     * same operator name; it is cleared at the start of each parse.
     */
    ArrayList<Product> allOperators = new ArrayList<Product>();
    /**
     * Backs the spinner: a placeholder first entry with an empty product code, followed by at most
     * one product per operator name, compared case-insensitively.
     */
    ArrayList<Product> operatorChoices = new ArrayList<Product>();
    String  customerId = "";
    DialogHelper dialogHelper;
    Fragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Later callbacks cast context to MainActivity, so this fragment must be hosted by that
        // activity or those casts throw ClassCastException.
        context = getActivity();
        sessionManager = new PrefsManager(context);
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        fragment = this;

        View rootView = inflater.inflate(R.layout.fragment_utility, container, false);
        customerIdInput = rootView.findViewById(R.id.et_idpelanggan);
        // Only a tap on the right-side drawable reacts; it launches the scanner, and the scanned
        // text comes back through onActivityResult under IntentIntegrator.REQUEST_CODE.
        customerIdInput.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onDrawableClick(DrawableSide target) {
                switch (target) {
                    case RIGHT: {
                        Intent intent = new Intent(context, AnyOrientationCaptureActivity.class);
                        startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
                    }
                    break;
                }
            }
        });
        nominalInput = rootView.findViewById(R.id.et_nominal);
        recentLayout = rootView.findViewById(R.id.ll_recent);
        operatorSpinner = rootView.findViewById(R.id.sp_operator);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getItemAtPosition(position);
                System.out.println(product.getOperatorName());
                // Some operators take alphanumeric customer ids, the rest numeric ones
                if (product.getOperatorName().contains(TextIdOperators.decode("")) || product.getOperatorName().contains(TextIdServices.decode(""))|| product.getOperatorName().contains(TextIdOperators.decode("")) ||product.getOperatorName().contains(TextIdServices.decode(""))) {
                    customerIdInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else{
                    // Any operator name that matches none of the tested strings gets numeric
                    // input.
                    customerIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        recentNumberList = rootView.findViewById(R.id.lv_recentNumber);
        // Tapping a recent number only fills the customer id field; the selected operator and the
        // amount are left as they are.
        recentNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentNumber  recentNumber = (RecentNumber) parent.getItemAtPosition(position);
                customerIdInput.setText(recentNumber.getNumber());
            }
        });

        payButton = rootView.findViewById(R.id.btn_bayarTagihan);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only a true session flag opens the confirmation. Otherwise a Snackbar offers
                // login, which starts LoginActivity from MainActivity with request code 300, so
                // that activity, not this fragment, receives the login result.
                if (sessionManager.getBoolean2("")) {
                    confirmPayment();
                } else{
                    Snackbar.make(v, R.string.silahkan_login, Snackbar.LENGTH_LONG)
                            .setAction(R.string.masuk, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainActivity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                                }
                            })
                            .show();
                }
            }
        });

        loadOperators();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes other than the scanner's, and
        // getContents is null when a scan is cancelled; in both cases the current customer id is
        // kept.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null && scan.getContents() != null) {
            customerIdInput.setText(scan.getContents());
        }
    }

    /**
     * Runs every check before deciding, so all missing fields are flagged at once. Because the
     * nominal check runs last, focus ends on the nominal field when both it and the id are empty.
     */
    void confirmPayment() {
        final Product product = (Product) operatorSpinner.getSelectedItem();
        final int logoId;
        String idPelanggan = customerIdInput.getText().toString();
        boolean hasError = false;
        // The placeholder first entry has an empty product code, so leaving the spinner on it
        // counts as no choice made.
        if (product == null || product.getProductCode().isEmpty()) {
            dialogHelper.showMessage("", getString(R.string.pilih_jenis_tagihan));
            hasError = true;
        }
        if (idPelanggan.isEmpty()) {
            customerIdInput.setError(getString(R.string.isiidpelanggan));
            customerIdInput.requestFocus();
            hasError = true;
        }
        if (nominalInput.getText().toString().isEmpty()) {
            nominalInput.setError(context.getString(R.string.isi_nominal));
            nominalInput.requestFocus();
            hasError = true;
        }
        if (!hasError) {
            // Look up the operator logo by a drawable name derived from the operator name
            logoId = getContext().getResources().getIdentifier(product.getOperatorName().contains(ItemRecord.decode("")) ? StringXorDecoder.decode("") : product.getOperatorName().toLowerCase().replace(ItemRecord.decode(""), "").replaceAll(StringXorDecoder.decode(""), ItemRecord.decode("")).replaceAll(StringXorDecoder.decode(""), ItemRecord.decode("")), StringXorDecoder.decode(""), getContext().getPackageName());
            // getIdentifier returns 0 when no drawable has the derived name. The chain below
            // replaces that result with a fixed drawable for four operator-name matches, and the
            // first test that matches wins.
            int logoId2 = logoId;
            if(product.getOperatorName().contains(ItemRecord.decode(""))) logoId2 = R.drawable.indosat;
            else if(product.getOperatorName().contains(StringXorDecoder.decode(""))) logoId2 = R.drawable.telkomsel;
            else if(product.getOperatorName().contains(ItemRecord.decode(""))) logoId2 = R.drawable.three;
            else if(product.getOperatorName().contains(StringXorDecoder.decode(""))) logoId2 = R.drawable.xl_ind;
            System.out.println(ItemRecord.decode("") + logoId2);
            // Only the positive button gets a listener here; the message is formatted with the
            // operator name and the customer id, and the nominal is shown as typed.
            dialogHelper.showConfirmDialog(logoId2, product.getOperatorName(), String.format(getString(R.string.anda_akan_membayar_tagihan), product.getOperatorName(), idPelanggan), nominalInput.getText().toString(), getString(R.string.batal), "", getString(R.string.lanjutkan), null, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is saved to the recent list as soon as the user confirms, before
                    // the payment call and whatever its outcome.
                    sessionManager.addRecentNumber(new RecentNumber(customerId, idPelanggan, "", XorDecoderAf.decode(""), ""));
                    // The PIN is read from the dialog's field at click time, and the nominal is
                    // read from its field again, so both reflect what is on screen when the button
                    // is pressed.
                    apiClient.payBill(product.getProductCode(), idPelanggan, nominalInput.getText().toString(), dialogHelper.getPinInput().getText().toString(), new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // A response that is not a JSON object, or that lacks the expected
                                // key, goes to the catch and shows a generic retry dialog. On
                                // success, closing the result dialog opens SubMenuFragment through
                                // MainActivity.
                                JSONObject jsonObject = new JSONObject(response);
                                dialogHelper.showResultDialog(context.getString(R.string.sukses), jsonObject.getString(BankKeys.decode("")), ActionKeys2.decode(""), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity) context).openFragment(new SubMenuFragment());
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Keeps only the array entries whose value for one field equals a fixed string, ignoring case,
     * and builds a Product from eight string fields of each kept entry.
     */
    void parseOperators(String response) {
        try {
            // Clearing first stops a repeated parse, for example after a refetch, from duplicating
            // entries.
            allOperators.clear();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray(StringXorDecoder.decode(""));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonOperator = jsonArray.getJSONObject(i);
                if (jsonOperator.getString(ItemRecord.decode("")).equalsIgnoreCase(StringXorDecoder.decode(""))) {
                    // getString throws JSONException when any of the eight keys is missing, so one
                    // malformed entry aborts the whole parse and skips buildOperatorChoices.
                    allOperators.add(new Product(jsonOperator.getString(ItemRecord.decode("")), jsonOperator.getString(StringXorDecoder.decode("")), jsonOperator.getString(ItemRecord.decode("")), jsonOperator.getString(StringXorDecoder.decode("")), jsonOperator.getString(ItemRecord.decode("")), jsonOperator.getString(StringXorDecoder.decode("")), jsonOperator.getString(ItemRecord.decode("")), jsonOperator.getString(StringXorDecoder.decode(""))));
                }
            }
            // Reached only when the whole array parsed; on failure the spinner keeps whatever
            // adapter it had.
            buildOperatorChoices();
        } catch (JSONException e) {
            e.printStackTrace();
            sessionManager.removePref("");
            dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
        }
    }

    void buildOperatorChoices() {
        ArrayList<Product> tempOperators = new ArrayList<Product>();
        tempOperators.addAll(allOperators);
        operatorChoices.clear();
        // The placeholder is added first, so it always sits at position 0 and is also part of the
        // name comparison below.
        operatorChoices.add(new Product("", "", "", context.getString(R.string.pilih_jenis_tagihan), "", "", "", ""));
        // Keep one entry per operator name
        for (int i = 0; i < tempOperators.size(); i++) {
            Product product = tempOperators.get(i);
            boolean isAvailable = false;
            // Each product is compared against every choice kept so far, so the first product seen
            // for a name wins. For example, two operators named "A" and "a" keep only the earlier
            // one; the cost grows with the square of the operator count.
            for (int i2 = 0; i2 < operatorChoices.size(); i2++) {
                Product newProduct = operatorChoices.get(i2);
                if (newProduct.getOperatorName().equalsIgnoreCase(product.getOperatorName())) {
                    isAvailable = true;
                }
            }
            if (!isAvailable) {
                operatorChoices.add(product);
            }
        }
        OperatorAdapter2 adapter = new OperatorAdapter2(context, R.layout.list_operator, operatorChoices);
        // Setting a new adapter puts the spinner back on position 0, the placeholder entry.
        operatorSpinner.setAdapter(adapter);
    }

    void loadOperators() {
        // The stored response acts as a cache: the server is asked only when the stored string is
        // empty.
        String operatorString = sessionManager.getString2("");
        if (operatorString.isEmpty()) {
            apiClient.loadOperatorList(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // The raw response is stored before parsing, so it is kept even if parsing
                    // then fails; parseOperators' error path removes a preference at that point.
                    sessionManager.setString("", response);
                    parseOperators(response);
                }
            });
        } else {
            // A cached string is parsed synchronously here, so the spinner is filled before
            // onCreateView returns; the fetched path fills it later, when the callback runs.
            parseOperators(operatorString);
        }
    }

}
