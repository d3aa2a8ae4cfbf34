/*
 * Collects three fields and checks that each is non-empty. It then asks for a PIN in an input
 * dialog and sends all four values with ApiClient.registerParticipant. The server's info text is
 * toasted on every parsed reply, and only a rescode of 0 finishes the host activity. Tapping the
 * birth-date field opens DialogHelper's date picker for that field.
 */
package com.prilarel.paytren.Transaksi.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a family member to the member's ProFamily plan (hosted by DockActivity): name, identity
 * number and birth date, confirmed with the PIN; on success the screen closes back to the participant list.
 */
public class ProFamilyRegistrationFragment extends Fragment {
    Context context;
    ApiClient apiClient;
    DialogHelper dialogHelper;
    EditText nameField, identityField, birthDateField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profamily_registration, container, false);
        context = getActivity();
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        nameField = (EditText) rootView.findViewById(R.id.et_nama);
        identityField = (EditText) rootView.findViewById(R.id.et_noIdentitas);
        birthDateField = (EditText) rootView.findViewById(R.id.et_tgl_lahir);
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showDatePicker(birthDateField);
            }
        });
        rootView.findViewById(R.id.btn_daftar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        return rootView;
    }

    void register() {
        // Fields are checked in screen order, and only the first empty one gets the error and
        // focus. Trimming means spaces alone count as empty. The later fields are not checked
        // until that one is filled.
        for (EditText field : new EditText[]{nameField, identityField, birthDateField}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.wajib_diisi));
                field.requestFocus();
                return;
            }
        }
        // A new field is built on each attempt, so no earlier PIN carries over. The number
        // keyboard plus the password transformation masks the digits as they are typed.
        final EditText pinInput = new EditText(context);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        dialogHelper.showInputDialog(getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are sent as typed and untrimmed, although the check above trimmed them.
                apiClient.registerParticipant(nameField.getText().toString(), identityField.getText().toString(),
                        birthDateField.getText().toString(), pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    Toast.makeText(context, result.getString("info"), Toast.LENGTH_LONG).show();
                                    // Any other rescode leaves the form filled, so the user can
                                    // correct it and try again.
                                    if (result.getInt("rescode") == 0) {
                                        getActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is only logged, and no toast is shown in
                                    // that case.
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }
}
