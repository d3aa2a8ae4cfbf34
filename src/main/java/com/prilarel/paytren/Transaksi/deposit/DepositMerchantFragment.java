/*
 * Runs the deposit-via-merchant screen: a logged-in user enters an amount, confirms with a PIN,
 * and an encrypted POST is sent. On a matching status, the amount field is cleared and
 * WebViewActivity opens with a value from the reply; otherwise the reply's message is shown in a
 * dialog. attachAmountFormatter formats the field as the user types, and the click handler strips
 * that formatting before parsing. A wait dialog is shown when the request starts and dismissed in
 * its finish callback.
 */
package com.prilarel.paytren.Transaksi.deposit;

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
import android.widget.Button;
import android.widget.EditText;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder32Alt;
import com.prilarel.paytren.WebViewActivity;
import com.prilarel.paytren.model.AesStrings;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.DigitSeparator;
import com.prilarel.paytren.model.Product;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DepositMerchantFragment extends Fragment {

    EditText nominal_et;
    Button btn_lanjutkan;

    PrefsManager session;
    DialogHelper dialog;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        session = new PrefsManager(context);
        dialog = new DialogHelper(context);


        // The layout is inflated before the login check, so it is discarded when the user is not
        // logged in.
        View view = inflater.inflate(R.layout.fragment_dep_via_merchant, container, false);

        // Returns the login prompt early, which leaves btn_lanjutkan and nominal_et null for this
        // instance.
        if (!session.getBoolean2("")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }

        btn_lanjutkan = (Button) view.findViewById(R.id.btn_lanjutkan);
        nominal_et = (EditText) view.findViewById(R.id.et_nominal);

        btn_lanjutkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field gets an inline error and focus, and no dialog is opened.
                if (nominal_et.getText().length() == 0) {
                    nominal_et.setError(getString(R.string.required));
                    nominal_et.requestFocus();
                } else {
                    // The amount is parsed as a long after separators are removed. Below 50000 is
                    // rejected, and there is no upper bound here, unlike the bank deposit screen.
                    if (Long.parseLong(nominal_et.getText().toString().replaceAll(DigitSeparator.decode(""), "")) < 50000) {
                        dialog.showTextDialog(Product.decode(""), getString(R.string.mindepo));
                    } else {
                        // A fresh masked numeric field is created for each attempt, so no earlier
                        // PIN is carried over.
                        final EditText pin = new EditText(context);
                        pin.setInputType(InputType.TYPE_CLASS_NUMBER);
                        pin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        dialog.showInputDialog(getString(R.string.masukkan_pin), pin, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Builds the request from constants, two session values, the
                                // stripped amount, the device id and the PIN. A JSONException
                                // stops filling the remaining fields, but the request is still
                                // sent with what was put so far.
                                JSONObject j = new JSONObject();
                                AppUtils au = new AppUtils();

                                try {
                                    j.put(CodeAmountRecord.decode(""), AesStrings.decode(""));
                                    j.put(CodeAmountRecord.decode(""), session.getString2(""));
                                    j.put(AesStrings.decode(""), session.getString2(""));
                                    j.put(CodeAmountRecord.decode(""), nominal_et.getText().toString().replaceAll(AesStrings.decode(""), ""));
                                    j.put(CodeAmountRecord.decode(""), AesStrings.decode(""));
                                    j.put(CodeAmountRecord.decode(""), AesStrings.decode(""));
                                    j.put(CodeAmountRecord.decode(""), AesStrings.decode(""));
                                    j.put(CodeAmountRecord.decode(""), au.getDeviceId(context));
                                    j.put(AesStrings.decode(""), CodeAmountRecord.decode(""));
                                    j.put(AesStrings.decode(""), pin.getText().toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The start callback opens a wait dialog and the finish callback
                                // closes it, so the dismiss depends on the finish callback being
                                // invoked.
                                ApiClient2.postEncrypted(context, "",
                                        j.toString(),
                                        new ApiClient2.StartListener() {
                                            @Override
                                            public void onStart() {
                                                dialog.showWaitDialog();
                                            }
                                        },
                                        new ApiClient2.SuccessListener() {
                                            @Override
                                            public void onSuccess(String response) {
                                                try {
                                                    JSONObject json = new JSONObject(response);

                                                    if (json.getString(Product.decode("")).equalsIgnoreCase(XorDecoder32Alt.decode(""))) {
                                                        // On a matching status, the amount is cleared before
                                                        // leaving, so the field is empty when the user
                                                        // returns. The reply value travels to
                                                        // WebViewActivity as an extra.
                                                        nominal_et.setText("");
                                                        startActivity(new Intent(context, WebViewActivity.class)
                                                                .putExtra(Product.decode(""), XorDecoder32Alt.decode(""))
                                                                .putExtra(Product.decode(""), json.getString(XorDecoder32Alt.decode(""))));
                                                    } else {
                                                        // Any other status shows the reply's own message in
                                                        // a dialog.
                                                        dialog.showTextDialog(Product.decode(""), json.getString(XorDecoder32Alt.decode("")));
                                                    }
                                                } catch (JSONException e) {
                                                    // A reply that cannot be parsed is only logged and
                                                    // the user sees nothing beyond the wait dialog
                                                    // closing.
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new ApiClient2.ErrorListener() {
                                            // Failures get no handling here beyond what the finish
                                            // callback does.
                                            @Override
                                            public void onError() {

                                            }
                                        },
                                        new ApiClient2.FinishListener() {
                                            @Override
                                            public void onFinish() {
                                                dialog.dismissProgress();
                                            }
                                        });
                            }
                        });
                    }
                }
            }
        });

        // The formatter is attached after the click listener. The click handler strips that
        // formatting before parsing, so the two must agree on the separator.
        AppUtils.attachAmountFormatter(nominal_et);

        return view;
    }

}
