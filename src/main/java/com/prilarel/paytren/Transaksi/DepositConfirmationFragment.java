/*
 * Collects five fields of a deposit transfer and sends them in one confirmDeposit call when the
 * send button is pressed. send first checks that no field is empty. The server's rescode then
 * picks between an info dialog, which leaves the form open, and a success dialog whose OK button
 * closes the host activity. One DialogHelper is made per view and serves both outcomes.
 */
package com.prilarel.paytren.Transaksi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms an international deposit transfer: the bank it went to, the amount, its date, the
 * account it came from and the account holder. Shown in DockActivity, which it closes when sent.
 */
public class DepositConfirmationFragment extends Fragment {

    /**
     * Set in onCreateView; send reads them, so it can run only after the view exists.
     */
    EditText bankInput, amountInput, dateInput, accountInput, nameInput;
    DialogHelper dialogs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogs = new DialogHelper(getActivity());
        View view = inflater.inflate(R.layout.fragment_konfirmasi_deposit, container, false);
        bankInput = (EditText) view.findViewById(R.id.et_bank);
        amountInput = (EditText) view.findViewById(R.id.et_nominal);
        dateInput = (EditText) view.findViewById(R.id.et_tanggal);
        accountInput = (EditText) view.findViewById(R.id.et_rekening);
        nameInput = (EditText) view.findViewById(R.id.et_atasnama);
        view.findViewById(R.id.btn_kirim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    void send() {
        // Fields are checked from holder name back to bank. The first empty one gets the error and
        // the focus, and the send stops, so only one field is marked per press. For example, with
        // name filled and account and date empty, only account is marked.
        for (EditText input : new EditText[]{nameInput, accountInput, dateInput, amountInput, bankInput}) {
            if (input.getText().toString().isEmpty()) {
                input.setError(getString(R.string.tidak_boleh_kosong));
                input.requestFocus();
                return;
            }
        }
        // The arguments go in bank, amount, date, account, name order, the reverse of the check
        // order above.
        new ApiClient(getActivity()).confirmDeposit(bankInput.getText().toString(), amountInput.getText().toString(),
                dateInput.getText().toString(), accountInput.getText().toString(), nameInput.getText().toString(),
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // A nonzero rescode shows the server's info and keeps the form, so the
                            // user can correct it and send again.
                            if (result.getInt("rescode") != 0) {
                                dialogs.showTextDialog(getString(R.string.info), result.getString("info"));
                                return;
                            }
                            dialogs.showConfirmDialog(getString(R.string.sukses), result.getString("info"), getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    });
                        } catch (JSONException e) {
                            // A reply that isn't the expected JSON is only logged; no dialog
                            // appears and the form stays open.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
