/*
 * Lets a user recover a password in one of two ways. The quick way sends a partner ID and agent
 * phone number to ApiClient.resetPassword after the user confirms a dialog. The longer way walks
 * through panels in a fixed order: a user-ID lookup, then a security answer and an OTP delivery
 * choice, then OTP verification, then a new password. The fields secretQuestion, questionType and
 * resetToken carry values from one step's response into the next requests, so each step relies on
 * the one before it having succeeded. Every ApiClient2 call shows a wait dialog when it starts and
 * dismisses it when it finishes, and a JSON parse failure is only printed.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.StatusRecord;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.AddressKeys;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.ExtraKeyNews;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.Quota;

import org.json.JSONException;
import org.json.JSONObject;

public class LupaPasswordActivity extends AppCompatActivity {

    EditText mitraIdField, agentPhoneField, userIdField;
    /**
     * mitraId and agentPhone are captured when the submit button is clicked, and the confirm
     * dialog's callback reads them later, after the user has accepted.
     */
    String mitraId, agentPhone, resetToken;
    ApiClient apiClient;
    DialogHelper dialogHelper;
    Button submitButton;

    /**
     * Set from the user-ID lookup response and sent back in the answer, OTP and new-password
     * requests; it keeps its initial value until a lookup succeeds.
     */
    String secretQuestion = "";
    Context context;
    TextView strengthText;
    /**
     * Holds the last score computed by passwordWatcher; it is only used to choose the label and
     * colour, and no request includes it.
     */
    int passwordStrength = 0;

    /**
     * Copied from the lookup response: 0 shows the question text and makes the answer field
     * required, and any other value hides the answer input and skips that check.
     */
    int questionType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_lupa_password);
        // Kept as a field so the anonymous listeners below can pass the activity to AuthPayload,
        // ApiClient2 and getString-free helpers without qualifying this.
        context = this;
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        submitButton = (Button) findViewById(R.id.btn_kirimPassword);
        mitraIdField = (EditText) findViewById(R.id.et_idMitra);
        agentPhoneField = (EditText) findViewById(R.id.et_hpAgen);
        userIdField = (EditText) findViewById(R.id.et_userid);
        strengthText = (TextView) findViewById(R.id.tv_strength);

        // Quick reset path, which needs both the partner ID and the agent phone before anything is
        // sent.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mitraId = mitraIdField.getText().toString();
                agentPhone = agentPhoneField.getText().toString();
                View focusView = null;
                // Both fields are checked before acting, so both errors can show together; when
                // both are empty, focusView ends on the phone field because its check runs last.
                Boolean cancel = false;
                if (TextUtils.isEmpty(mitraId)) {
                    mitraIdField.setError(getString(R.string.tidak_boleh_kosong));
                    focusView = mitraIdField;
                    cancel = true;
                }
                if (TextUtils.isEmpty(agentPhone)) {
                    agentPhoneField.setError(CashbackItem.decode(""));
                    focusView = agentPhoneField;
                    cancel = true;
                }
                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // The reset request is sent only from the positive button of this confirm
                    // dialog, so cancelling it sends nothing.
                    dialogHelper.showConfirmDialog(getString(R.string.lupa_password),
                            getString(R.string.password_akan_dikirimkan_ke_no_hp_keagenan_anda),
                            getString(R.string.lanjutkan),
                            getString(R.string.batal),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The server's JSON message is shown in a dialog whose button
                                    // closes the activity; if the response does not parse, the
                                    // stack trace is printed and no dialog appears.
                                    apiClient.resetPassword(mitraId, agentPhone, new ApiClient.ResponseCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            JSONObject obj;
                                            try {
                                                obj = new JSONObject(response);
                                                dialogHelper.showMessageDialog(getString(R.string.info),
                                                        obj.getString(Quota.decode("")),
                                                        BankItem.decode(""),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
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
            }
        });

        // First step of the multi-step path: looks up the entered user ID and, on success, swaps
        // the ID panel for the security-question panel.
        findViewById(R.id.btn_inputid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup runs only when these permission checks pass; otherwise permissions
                // are requested with request code 401 and the user has to tap again.
                if (ContextCompat.checkSelfPermission(LupaPasswordActivity.this, MenuItem2.decode(""))
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(LupaPasswordActivity.this, StatusRecord.decode(""))
                        == PackageManager.PERMISSION_GRANTED
                        && (ActivityCompat.checkSelfPermission(LupaPasswordActivity.this, MenuItem2.decode(""))
                        == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(LupaPasswordActivity.this, StatusRecord.decode(""))
                        == PackageManager.PERMISSION_GRANTED)) {

                    // An empty user ID stops here with an inline error, before any payload is
                    // built or request sent.
                    if (userIdField.getText().length() == 0) {
                        userIdField.setError(getString(R.string.tidak_boleh_kosong));
                        return;
                    }
                    AuthPayload requestItems = new AuthPayload(context);
                    requestItems.putString(MenuItem2.decode(""), StatusRecord.decode(""));
                    requestItems.putString(MenuItem2.decode(""), "");
                    requestItems.putString(StatusRecord.decode(""), userIdField.getText().toString());
                    requestItems.putString(MenuItem2.decode(""), "");
                    // postSecure takes start, success, a third listener passed here as null, and
                    // finish callbacks; onFinish closes the wait dialog that onStart opened.
                    ApiClient2.postSecure(context, "", requestItems.toString(), new ApiClient2.StartListener() {
                        @Override
                        public void onStart() {
                            dialogHelper.showWaitDialog();
                        }
                    }, new ApiClient2.SuccessListener() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // The status value is compared case-insensitively. On a match,
                                // questionType and secretQuestion are stored and the panels
                                // switch. Otherwise a dialog shows the server's message and the ID
                                // panel stays visible, so the user can retry.
                                if (obj.getString(RuteModel.decode("")).equalsIgnoreCase(CodeAmountRecord.decode(""))) {
                                    questionType = obj.getInt(RuteModel.decode(""));
                                    secretQuestion = obj.getString(CodeAmountRecord.decode(""));
                                    findViewById(R.id.ll_inputid).setVisibility(View.GONE);
                                    findViewById(R.id.ll_pertanyaankeamanan).setVisibility(View.VISIBLE);
                                    // With questionType 0 the question text is shown for the user
                                    // to answer; with any other value the answer input is hidden,
                                    // and the answer check in the next step is skipped.
                                    if (questionType == 0)
                                        ((TextView) findViewById(R.id.tv_pertanyaan)).setText(obj.getString(RuteModel.decode("")));
                                    else
                                        findViewById(R.id.ll_inputjawaban).setVisibility(View.GONE);
                                } else {
                                    dialogHelper.showTextDialog(CodeAmountRecord.decode(""), obj.getString(RuteModel.decode("")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null, new ApiClient2.FinishListener() {
                        @Override
                        public void onFinish() {
                            dialogHelper.dismissProgress();
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(LupaPasswordActivity.this, new String[]{}, 401);
                }
            }
        });

        // Second step: sends the answer and the chosen OTP delivery method, and on success reveals
        // the OTP panel.
        findViewById(R.id.btn_jawabpertanyaan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup group = (RadioGroup) findViewById(R.id.rg_kirimotpvia);
                EditText jawaban = (EditText) findViewById(R.id.et_jawaban);
                Boolean cancel = false;
                // Both checks run, so a missing delivery choice and an empty required answer are
                // reported together; the answer counts as required only when questionType is 0.
                if (group.getCheckedRadioButtonId() == -1) {
                    dialogHelper.showTextDialog(AddressKeys.decode(""),
                            getString(R.string.pilih_metode_pengiriman_otp));
                    cancel = true;
                }
                if (jawaban.getText().length() == 0 && questionType == 0) {
                    jawaban.setError(getString(R.string.tidak_boleh_kosong));
                    jawaban.requestFocus();
                    cancel = true;
                }

                if (!cancel) {
                    String kirimvia = "";
                    // Maps the checked radio button to the delivery value sent to the server; an
                    // ID outside these three cases leaves kirimvia at its initial value.
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.rb_email:
                            kirimvia = "";
                            break;
                        case R.id.rb_hpagen:
                            kirimvia = "";
                            break;
                        case R.id.rb_hpemail:
                            kirimvia = "";
                            break;
                    }
                    AuthPayload requestItems = new AuthPayload(context);
                    requestItems.putString(DialogHelper.decrypt(""), AddressKeys.decode(""));
                    requestItems.putString(DialogHelper.decrypt(""), secretQuestion);
                    requestItems.putString(AddressKeys.decode(""), kirimvia);
                    requestItems.putString(DialogHelper.decrypt(""), jawaban.getText().toString());
                    requestItems.putString(AddressKeys.decode(""), "");
                    ApiClient2.postSecure(context, "", requestItems.toString(), new ApiClient2.StartListener() {
                        @Override
                        public void onStart() {
                            dialogHelper.showWaitDialog();
                        }
                    }, new ApiClient2.SuccessListener() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // A matching status hides the question panel and shows OTP entry;
                                // any other status shows the server's message and keeps the user
                                // on the question panel.
                                if (obj.getString(ViewFactory.xorDecode("")).equalsIgnoreCase(Passenger.decode(""))) {
                                    findViewById(R.id.ll_verotp).setVisibility(View.VISIBLE);
                                    findViewById(R.id.ll_pertanyaankeamanan).setVisibility(View.GONE);
                                } else {
                                    dialogHelper.showTextDialog(ViewFactory.xorDecode(""),
                                            obj.getString(Passenger.decode("")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null, new ApiClient2.FinishListener() {
                        @Override
                        public void onFinish() {
                            dialogHelper.dismissProgress();
                        }
                    });
                }
            }
        });

        // Third step: verifies the OTP and, on success, stores the token the new-password request
        // needs.
        findViewById(R.id.btn_verotp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText otpField = (EditText) findViewById(R.id.et_otp);
                // An empty OTP field returns early with an inline error, so no request is sent.
                if (otpField.getText().length() == 0) {
                    otpField.setError(getString(R.string.tidak_boleh_kosong));
                    return;
                }

                AuthPayload requestItems = new AuthPayload(context);
                requestItems.putString(Airport.decode(""), XorStrings.decodeXor(""));
                requestItems.putString(Airport.decode(""), secretQuestion);
                requestItems.putString(XorStrings.decodeXor(""), otpField.getText().toString());
                requestItems.putString(Airport.decode(""), "");
                ApiClient2.postSecure(context, "", requestItems.toString(), new ApiClient2.StartListener() {
                    @Override
                    public void onStart() {
                        dialogHelper.showWaitDialog();
                    }
                }, new ApiClient2.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // resetToken stays null until this branch runs, and submitNewPassword
                            // sends whatever resetToken holds at that point, so the new-password
                            // panel is shown only after it is set.
                            if (obj.getString(Quota.decode("")).equalsIgnoreCase(AltXorStringDecoder.decode(""))) {
                                resetToken = obj.getString(Quota.decode(""));
                                findViewById(R.id.ll_verotp).setVisibility(View.GONE);
                                findViewById(R.id.ll_newpass).setVisibility(View.VISIBLE);
                            } else {
                                dialogHelper.showTextDialog(AltXorStringDecoder.decode(""),
                                        obj.getString(Quota.decode("")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null, new ApiClient2.FinishListener() {
                    @Override
                    public void onFinish() {
                        dialogHelper.dismissProgress();
                    }
                });
            }
        });

        ((EditText) findViewById(R.id.et_newpass)).addTextChangedListener(passwordWatcher);
        findViewById(R.id.btn_setpassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
    }

    /**
     * Final step: validates the new password and its confirmation, then submits them with
     * secretQuestion, resetToken and the device ID; success closes the activity.
     */
    void submitNewPassword() {
        EditText pass1 = (EditText) findViewById(R.id.et_newpass);
        EditText pass2 = (EditText) findViewById(R.id.et_repass);

        Boolean cancel = false;

        // The checks stack rather than stop early, and the last failing field keeps focus. For
        // example, "abc" in both fields fails only the 8-character rule, while "abcdefgh" against
        // "abcdefgx" fails only the match check.
        if (pass1.getText().length() == 0) {
            pass1.setError(getString(R.string.kata_sandi_tidak_boleh_kosong));
            pass1.requestFocus();
            cancel = true;
        }
        if (pass1.getText().length() < 8 && pass1.getText().length() != 0) {
            pass1.setError(context.getString(R.string.syarat_password));
            pass1.requestFocus();
            cancel = true;
        }
        // The else-if means that when the confirmation is empty (with a non-empty first field),
        // the mismatch check is skipped. An empty first field with a non-empty confirmation
        // reaches the mismatch branch.
        if (pass2.getText().length() == 0 && pass1.getText().length() != 0) {
            pass2.setError(getString(R.string.kata_sandi_konfirmasi_tidak_boleh_kosong));
            pass2.requestFocus();
            cancel = true;
        } else if (!pass1.getText().toString().equals(pass2.getText().toString())) {
            pass2.setError(getString(R.string.password_tidak_cocok));
            pass2.requestFocus();
            cancel = true;
        }

        if (!cancel) {
            // getDeviceId is called on an AppUtils instance, while getPasswordStrength below is
            // called statically.
            AppUtils appUtils = new AppUtils();
            AuthPayload requestItems = new AuthPayload(context);
            requestItems.putString(NamedCodeItem.decode(""), AqiqahPackage.decode(""));
            requestItems.putString(NamedCodeItem.decode(""), secretQuestion);
            requestItems.putString(AqiqahPackage.decode(""), resetToken);
            requestItems.putString(NamedCodeItem.decode(""), pass1.getText().toString());
            requestItems.putString(AqiqahPackage.decode(""), pass2.getText().toString());
            // The device ID goes in through putValue rather than putString, unlike the other
            // entries in this payload.
            requestItems.putValue(NamedCodeItem.decode(""), appUtils.getDeviceId(context));
            requestItems.putString(AqiqahPackage.decode(""), "");
            ApiClient2.postSecure(context, "", requestItems.toString(), new ApiClient2.StartListener() {
                @Override
                public void onStart() {
                    dialogHelper.showWaitDialog();
                }
            }, new ApiClient2.SuccessListener() {
                @Override
                public void onSuccess(String response) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(response);
                        // On a matching status, the message dialog's button finishes the activity;
                        // on any other status, a text dialog shows the server's message and the
                        // new-password panel stays open for another attempt.
                        if (obj.getString(ExtraKeyNews.decode("")).equalsIgnoreCase(Attribute.decode(""))) {
                            dialogHelper.showMessageDialog(ExtraKeyNews.decode(""),
                                    obj.getString(Attribute.decode("")),
                                    ExtraKeyNews.decode(""),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        } else {
                            dialogHelper.showTextDialog(Attribute.decode(""),
                                    obj.getString(ExtraKeyNews.decode("")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null, new ApiClient2.FinishListener() {
                @Override
                public void onFinish() {
                    dialogHelper.dismissProgress();
                }
            });
        }
    }

    /**
     * Only afterTextChanged does work: it rescores the whole current text after each change.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = s.toString();
            // Scores 1 to 6 each map to a label and colour; any other score, such as 0, matches no
            // case and leaves the previous label and colour on screen.
            passwordStrength = AppUtils.getPasswordStrength(password);

            // Example: a password that AppUtils scores as 3 shows the "good" string in
            // md_green_600, and one scored 6 shows the "exelent" string in md_pink_A200.
            switch (passwordStrength) {
                case 1:
                    strengthText.setText(R.string.too_weak);
                    strengthText.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 2:
                    strengthText.setText(R.string.weak);
                    strengthText.setTextColor(getResources().getColor(R.color.orange));
                    break;
                case 3:
                    strengthText.setText(R.string.good);
                    strengthText.setTextColor(getResources().getColor(R.color.md_green_600));
                    break;
                case 4:
                    strengthText.setText(R.string.strong);
                    strengthText.setTextColor(getResources().getColor(R.color.md_blue_600));
                    break;
                case 5:
                    strengthText.setText(R.string.very_strong);
                    strengthText.setTextColor(getResources().getColor(R.color.md_purple_600));
                    break;
                case 6:
                    strengthText.setText(R.string.exelent);
                    strengthText.setTextColor(getResources().getColor(R.color.md_pink_A200));
                    break;
            }
        }
    };
}
