/*
 * Drives a three-stage change of the agent's registered phone number or email. First the user
 * picks an OTP delivery method and confirms with a PIN. Then the user submits the OTP, and finally
 * enters the new value and saves it with the PIN again. Each stage posts an AuthPayload through
 * ApiClient2.postSecure, shows a wait dialog on start and dismisses it on finish, then reads a
 * status field from the JSON reply to decide whether to reveal the next LinearLayout. The stages
 * share currentValue from the arguments, which picks the phone or email branch after verification,
 * and the PrefsManager session, which supplies stored account values and receives the new ones.
 */
package com.prilarel.paytren.Settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.FavoriteFragment;
import com.prilarel.paytren.LocaleHelper;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.UI.ViewUtil;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.CodeSpinnerAdapter;
import com.prilarel.paytren.model.AesStrings;
import com.prilarel.paytren.model.ArticleFieldKeys;
import com.prilarel.paytren.model.BookingKeys;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.Contact;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.EmailChangeKeys;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.PhoneChangeFields;
import com.prilarel.paytren.model.PhoneChangeKeys;
import com.prilarel.paytren.model.PhoneSaveResultKeys;
import com.prilarel.paytren.model.PinPromptText;
import com.prilarel.paytren.model.RecentNumber;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.model.TransactionRecord;
import com.prilarel.paytren.model.XorDecoderAh;
import com.prilarel.paytren.model.XorDecoderAl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose view fields are bound only in the logged-in branch of onCreateView. When the
 * login prompt is returned instead, every view field and listener stays unset.
 */
public class AgentContactChangeFragment extends Fragment {

    /**
     * View references found by ID in onCreateView. The click listeners below read and toggle them,
     * so they must be bound before any button can fire.
     */
    TextView titleText;
    TextView otpInfoText;
    TextView currentPhoneText;
    TextView currentEmailText;
    Button continueButton;
    Button verifyOtpButton;
    Button savePhoneButton;
    Button saveEmailButton;
    RadioGroup otpMethodGroup;
    RadioButton emailRadio;
    RadioButton agentPhoneRadio;
    RadioButton emailPhoneRadio;
    LinearLayout sendOtpLayout;
    LinearLayout otpLayout;
    LinearLayout newPhoneLayout;
    LinearLayout newEmailLayout;
    EditText otpInput;
    EditText newPhoneInput;
    EditText newEmailInput;
    Spinner countrySpinner;

    /**
     * Host activity captured in onCreate. It is later cast to MainActivity to navigate away after
     * a successful save, so this fragment must be hosted by MainActivity.
     */
    Context context;
    PrefsManager session;
    DialogHelper dialogHelper;

    /**
     * Country entries filled by loadCountries in JSON array order. The spinner adapter is built
     * over this same list, so a spinner position i is also an index into countries, which
     * onItemSelected relies on.
     */
    ArrayList<Session> countries = new ArrayList<>();

    /**
     * currentValue and subtitle come from the argument Bundle written by newInstance. currentValue
     * is sent with the OTP requests and decides which input layout follows verification. subtitle
     * is the screen title and fills the OTP explanation text.
     */
    String currentValue, subtitle;
    /**
     * Position the spinner starts on. It is set by loadCountries and stays 0, the int default,
     * when no array element matches.
     */
    int selectedIndex;

    /**
     * Factory that puts both strings into the argument Bundle, so they survive fragment
     * recreation. onCreate reads them back with the same two keys.
     */
    public static AgentContactChangeFragment newInstance(String oldValue, String subtitle){
        AgentContactChangeFragment fragment = new AgentContactChangeFragment();
        Bundle args = new Bundle();
        // These keys must be the same ones read in onCreate, or currentValue and subtitle come
        // back null.
        args.putString(CustomerOrder.decode(""), oldValue);
        args.putString(ArticleFieldKeys.decode(""), subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null only when the fragment is built without newInstance. currentValue and
        // subtitle then stay null.
        if(getArguments() != null){
            currentValue = getArguments().getString(CustomerOrder.decode(""));
            subtitle = getArguments().getString(ArticleFieldKeys.decode(""));
        }

        // getActivity is non-null here because onCreate runs after the fragment is attached. The
        // PrefsManager and DialogHelper are both built on that activity.
        context = getActivity();
        session = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The session flag gates the whole screen. When it is false, only the login prompt view is
        // returned, and nothing below is bound.
        if (!session.getBoolean2("")) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        } else {

            View rootView = inflater.inflate(R.layout.fragment_ganti_hp_agen, container, false);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            otpInfoText = (TextView) rootView.findViewById(R.id.tv_kirimotp);
            currentPhoneText = (TextView) rootView.findViewById(R.id.tv_hplama);
            currentEmailText = (TextView) rootView.findViewById(R.id.tv_emaillama);
            continueButton = (Button) rootView.findViewById(R.id.btn_lanjutkan);
            verifyOtpButton = (Button) rootView.findViewById(R.id.btn_verotp);
            savePhoneButton = (Button) rootView.findViewById(R.id.btn_simpan);
            saveEmailButton = (Button) rootView.findViewById(R.id.btn_simpanemail);
            otpMethodGroup = (RadioGroup) rootView.findViewById(R.id.rg_kirimotpvia);
            emailRadio = (RadioButton) rootView.findViewById(R.id.rb_email);
            agentPhoneRadio = (RadioButton) rootView.findViewById(R.id.rb_hpagen);
            emailPhoneRadio = (RadioButton) rootView.findViewById(R.id.rb_hpemail);
            sendOtpLayout = (LinearLayout) rootView.findViewById(R.id.ll_kirimotp);
            otpLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputotp);
            newPhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputhpbaru);
            newEmailLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputemailbaru);
            otpInput = (EditText) rootView.findViewById(R.id.et_otp);
            newPhoneInput = (EditText) rootView.findViewById(R.id.et_nohpbaru);
            newEmailInput = (EditText) rootView.findViewById(R.id.et_emailbaru);
            countrySpinner = (Spinner) rootView.findViewById(R.id.sp_country);

            // The same subtitle labels the screen and is substituted into the formatted OTP
            // explanation string on the next line.
            titleText.setText(subtitle);

            otpInfoText.setText(String.format(getString(R.string.kami_akan_mengirimkan_kode_otp_sebagai_verifikasi_untuk_anda_agar_dapat_melakukan_1_s_n_nsilahkan_pilih_metode_pengiriman_kode_otp), subtitle));

            // Both radio labels embed values read from the session prefs, so the user sees where
            // each OTP option would be sent.
            agentPhoneRadio.setText(String.format(getString(R.string.hp_keagenan), session.getString2("")));

            emailRadio.setText(String.format(getString(R.string.email_1_s), session.getString2("")));

            // loadCountries fills countries and sets the adapter and initial selection before the
            // listener is attached. The listener then indexes a list that already matches the
            // spinner's positions.
            loadCountries();
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The selected country's id, upper-cased, is passed as the region code to
                    // applyPhoneFormat. Input formatting of the new number therefore follows the
                    // chosen country.
                    String countryCode = countries.get(i).getId().toUpperCase();
                    AppUtils.applyPhoneFormat(newPhoneInput, countryCode);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // RadioGroup returns -1 when no button is checked. The user is told to pick a
                    // method, and no PIN dialog or request is started.
                    if (otpMethodGroup.getCheckedRadioButtonId() == -1) {
                        dialogHelper.showTextDialog(ButtonLabels.decode(""), getString(R.string.pilih_metode_pengiriman_otp));
                    } else {
                        // The OTP request is built and sent only from the PIN dialog's click
                        // callback. The PIN is read through the static DialogHelper.getPinField
                        // when that click happens.
                        dialogHelper.showPinInputDialog(PinPromptText.decode(""),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The payload carries a fixed key/value pair, a stored
                                        // session value, the PIN just typed, currentValue and,
                                        // after the switch, the delivery method.
                                        AuthPayload payload = new AuthPayload(context);
                                        payload.putString(FlightBookingDetails.xorDecode(""), KeyValue.decode(""));
                                        payload.putString(FlightBookingDetails.xorDecode(""), session.getString2(""));
                                        payload.putString(KeyValue.decode(""), DialogHelper.getPinField().getText().toString());
                                        payload.putString(FlightBookingDetails.xorDecode(""), currentValue);

                                        // OTP delivery method chosen by the checked radio button
                                        String kiriOtp = "";
                                        // Maps the checked radio ID to the delivery value sent to
                                        // the server. If the checked ID matches none of the three
                                        // cases, kiriOtp keeps its initial value.
                                        switch (otpMethodGroup.getCheckedRadioButtonId()) {
                                            case R.id.rb_hpagen:
                                                kiriOtp = "";
                                                break;

                                            case R.id.rb_email:
                                                kiriOtp = "";
                                                break;

                                            case R.id.rb_hpemail:
                                                kiriOtp = "";
                                                break;
                                        }
                                        payload.putString(KeyValue.decode(""), kiriOtp);

                                        // Stage one request. The start and finish listeners
                                        // bracket the call with the wait dialog. The success and
                                        // error listeners report the outcome.
                                        ApiClient2.postSecure(context, "", payload.toString(), new ApiClient2.StartListener() {
                                            @Override
                                            public void onStart() {
                                                dialogHelper.showWaitDialog();
                                            }
                                        }, new ApiClient2.SuccessListener() {
                                            @Override
                                            public void onSuccess(String response) {
                                                try {
                                                    // The reply's status field is compared
                                                    // case-insensitively against the success marker. On
                                                    // a match, the send-OTP layout is hidden and the OTP
                                                    // layout shown. Either way, the reply's message
                                                    // field is shown in a dialog.
                                                    JSONObject result = new JSONObject(response);
                                                    String status = result.getString(CodeAmountRecord.decode(""));
                                                    if(status.equalsIgnoreCase(ButtonLabels.decode(""))){
                                                        sendOtpLayout.setVisibility(View.GONE);
                                                        otpLayout.setVisibility(View.VISIBLE);
                                                        dialogHelper.showTextDialog(CodeAmountRecord.decode(""), result.getString(ButtonLabels.decode("")));
                                                    } else {
                                                        dialogHelper.showTextDialog(CodeAmountRecord.decode(""), result.getString(ButtonLabels.decode("")));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new ApiClient2.ErrorListener() {
                                            @Override
                                            public void onError() {
                                                // onError shows a generic error text, and the
                                                // layouts stay unchanged, so the user can press
                                                // continue again.
                                                dialogHelper.showTextDialog(Invoice.decode(""), getString(R.string.terjadi_kesalahan));
                                            }
                                        }, new ApiClient2.FinishListener() {
                                            @Override
                                            public void onFinish() {
                                                dialogHelper.dismissProgress();
                                            }
                                        });
                                    }
                                });
                    }

                }
            });

            verifyOtpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty OTP is rejected on the field itself with an error and focus, and no
                    // request is made.
                    if (otpInput.getText().length()==0){
                        otpInput.setError(getString(R.string.required));
                        otpInput.requestFocus();
                    } else {
                        // Stage two payload. It holds a fixed pair, a stored session value, the
                        // typed OTP and currentValue. Unlike the other stages, it sends no PIN.
                        AuthPayload payload = new AuthPayload(context);
                        payload.putString(BookingKeys.decode(""), Delimiter.decode(""));
                        payload.putString(BookingKeys.decode(""), session.getString2(""));
                        payload.putString(Delimiter.decode(""), otpInput.getText().toString());
                        payload.putString(BookingKeys.decode(""), currentValue);

                        ApiClient2.postSecure(context, "", payload.toString(), new ApiClient2.StartListener() {
                            @Override
                            public void onStart() {
                                dialogHelper.showWaitDialog();
                            }
                        }, new ApiClient2.SuccessListener() {
                            @Override
                            public void onSuccess(String response) {

                                try {
                                    JSONObject result = new JSONObject(response);
                                    // A status field equal to the success marker moves the user
                                    // forward. Any other value only shows the reply's message, so
                                    // the user can retry the OTP.
                                    String status = result.getString(TransactionRecord.decode(""));
                                    if(status.equalsIgnoreCase(CashbackItem.decode(""))){
                                        // currentValue picks the branch. A match shows the
                                        // new-phone layout, and any other value shows the
                                        // new-email layout. Each branch stores a value from the
                                        // reply into prefs before moving on.
                                        if(currentValue.equalsIgnoreCase("")){
                                            session.setString("", result.getString(TransactionRecord.decode("")));
                                            otpLayout.setVisibility(View.GONE);
                                            newPhoneLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            otpLayout.setVisibility(View.GONE);
                                            newEmailLayout.setVisibility(View.VISIBLE);
                                            session.setString("", result.getString(CashbackItem.decode("")));
                                        }

                                        dialogHelper.showTextDialog(TransactionRecord.decode(""), result.getString(CashbackItem.decode("")));
                                    } else {
                                        dialogHelper.showTextDialog(TransactionRecord.decode(""), result.getString(CashbackItem.decode("")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new ApiClient2.ErrorListener() {
                            @Override
                            public void onError() {
                                dialogHelper.showTextDialog(RecentNumber.decode(""), getString(R.string.terjadi_kesalahan));
                            }
                        }, new ApiClient2.FinishListener() {
                            @Override
                            public void onFinish() {
                                dialogHelper.dismissProgress();
                            }
                        });
                    }
                }
            });

            savePhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new number is validated against the selected country's upper-cased id.
                    // An invalid number sets an error on the field and shows no PIN dialog.
                    if (AppUtils.isValidPhoneNumber(newPhoneInput.getText().toString(), ((Session) countrySpinner.getSelectedItem()).getId().toUpperCase())) {
                        dialogHelper.showPinInputDialog(LicenseInfo.decode(""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // An AppUtils instance is needed because getDeviceId is called on
                                // an instance, while the formatting helpers are static.
                                AppUtils func = new AppUtils();
                                // Stage three phone payload. It carries a fixed pair, two stored
                                // session values, the device id, the new number and the PIN typed
                                // in the dialog.
                                AuthPayload payload = new AuthPayload(context);
                                payload.putString(PhoneChangeKeys.decode(""), PhoneChangeFields.decode(""));
                                payload.putString(PhoneChangeKeys.decode(""), session.getString2(""));
                                payload.putString(PhoneChangeFields.decode(""), session.getString2(""));
                                payload.putString(PhoneChangeKeys.decode(""), func.getDeviceId(context));
                                // The number is formatted for the selected country before it is
                                // sent. The same formatting is applied again when the value is
                                // saved to prefs.
                                payload.putString(PhoneChangeFields.decode(""), AppUtils.formatPhoneNumber(newPhoneInput.getText().toString(), ((Session) countrySpinner.getSelectedItem()).getId().toUpperCase()));
                                payload.putString(PhoneChangeKeys.decode(""), DialogHelper.getPinField().getText().toString());

                                // Save request for the new phone number, with the same wait-dialog
                                // bracketing as the other stages.
                                ApiClient2.postSecure(context, "", payload.toString(), new ApiClient2.StartListener() {
                                    @Override
                                    public void onStart() {
                                        dialogHelper.showWaitDialog();
                                    }
                                }, new ApiClient2.SuccessListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject result = new JSONObject(response);
                                            String status = result.getString(LocaleHelper.decodeXor(""));
                                            if(status.equalsIgnoreCase(PhoneSaveResultKeys.decode(""))){
                                                // On success, a confirm dialog shows the server's
                                                // message. Prefs are updated and the app navigates
                                                // away only when the user presses its button, not
                                                // when the reply arrives.
                                                dialogHelper.showConfirmDialog(LocaleHelper.decodeXor(""), result.getString(PhoneSaveResultKeys.decode("")), LocaleHelper.decodeXor(""), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // A pref is removed and the newly formatted number
                                                        // stored. The spinner and input are read again at
                                                        // this click, and then MainActivity replaces this
                                                        // screen with FavoriteFragment.
                                                        session.removePref("");
                                                        session.setString("", AppUtils.formatPhoneNumber(newPhoneInput.getText().toString(), ((Session) countrySpinner.getSelectedItem()).getId().toUpperCase()));
                                                        ((MainActivity)context).replaceFragment(new FavoriteFragment());
                                                    }
                                                });
                                            } else {
                                                // When the status does not match, the reply's
                                                // message is shown and the new-phone layout stays
                                                // visible for another attempt.
                                                dialogHelper.showTextDialog(PhoneSaveResultKeys.decode(""), result.getString(LocaleHelper.decodeXor("")));
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, new ApiClient2.ErrorListener() {
                                    @Override
                                    public void onError() {
                                        // Network or server failure shows the generic error text,
                                        // and the entered number is kept.
                                        dialogHelper.showTextDialog(Contact.decode(""), getString(R.string.terjadi_kesalahan));
                                    }
                                }, new ApiClient2.FinishListener() {
                                    @Override
                                    public void onFinish() {
                                        dialogHelper.dismissProgress();
                                    }
                                });
                            }
                        });
                    } else {
                        newPhoneInput.setError(getString(R.string.invalid_phone_number));
                        newPhoneInput.requestFocus();
                    }

                }
            });

            saveEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only emptiness is checked for the email. Any non-empty text goes on to the
                    // PIN dialog.
                    if (newEmailInput.getText().length() > 0) {
                        dialogHelper.showPinInputDialog(ViewUtil.xorDecode(""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Stage three email payload. It carries a fixed pair, the device
                                // id, two stored session values, the new email and the PIN.
                                AppUtils func = new AppUtils();
                                AuthPayload payload = new AuthPayload(context);
                                payload.putString(XorDecoderAl.decode(""), EmailChangeKeys.decode(""));
                                payload.putString(XorDecoderAl.decode(""), func.getDeviceId(context));
                                payload.putString(EmailChangeKeys.decode(""), session.getString2(""));
                                payload.putString(XorDecoderAl.decode(""), session.getString2(""));
                                payload.putString(EmailChangeKeys.decode(""), newEmailInput.getText().toString());
                                payload.putString(XorDecoderAl.decode(""), DialogHelper.getPinField().getText().toString());

                                // Save request for the new email, following the same start,
                                // success, error and finish pattern as the phone save.
                                ApiClient2.postSecure(context, "", payload.toString(), new ApiClient2.StartListener() {
                                    @Override
                                    public void onStart() {
                                        dialogHelper.showWaitDialog();
                                    }
                                }, new ApiClient2.SuccessListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject result = new JSONObject(response);
                                            String status = result.getString(XorDecoderAh.decode(""));
                                            // A status match opens a confirm dialog with the
                                            // server's message. Any other status shows the message
                                            // in a plain dialog and stays on this layout.
                                            if(status.equalsIgnoreCase(AltXorStringDecoder.decode(""))){
                                                dialogHelper.showConfirmDialog(XorDecoderAh.decode(""), result.getString(AltXorStringDecoder.decode("")), XorDecoderAh.decode(""), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // On confirmation, a pref is removed and the typed
                                                        // email stored as it was entered, with no
                                                        // formatting. MainActivity then navigates to
                                                        // FavoriteFragment.
                                                        session.removePref("");
                                                        session.setString("", newEmailInput.getText().toString());
                                                        ((MainActivity)context).replaceFragment(new FavoriteFragment());
                                                    }
                                                });
                                            } else {
                                                    dialogHelper.showTextDialog(AltXorStringDecoder.decode(""), result.getString(XorDecoderAh.decode("")));
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new ApiClient2.ErrorListener() {
                                    @Override
                                    public void onError() {
                                        // A failed email save shows the generic error text, and
                                        // the typed email is kept.
                                        dialogHelper.showTextDialog(AesStrings.decode(""), getString(R.string.terjadi_kesalahan));
                                    }
                                }, new ApiClient2.FinishListener() {
                                    @Override
                                    public void onFinish() {
                                        dialogHelper.dismissProgress();
                                    }
                                });
                            }
                        });
                    } else {
                        newEmailInput.setError(getString(R.string.required));
                        newEmailInput.requestFocus();
                    }

                }
            });

            // The current phone and email shown on screen come straight from the stored session
            // values.
            currentPhoneText.setText(session.getString2(""));
            currentEmailText.setText(session.getString2(""));

            // Makes the first stage visible. Later stages appear only when a server reply reports
            // success.
            sendOtpLayout.setVisibility(View.VISIBLE);

            return rootView;
        }
    }

    /**
     * Builds the country list and binds the spinner to it. The adapter and selection are set even
     * when parsing throws, so the spinner shows whatever entries were added before the exception.
     */
    void loadCountries(){
        try {
            JSONObject jo = new JSONObject("");
            JSONArray countryArray = jo.getJSONArray(CustomerOrder.decode(""));

            // One Session is added per array element, in order, so the element index equals its
            // spinner position.
            for(int i = 0; i < countryArray.length(); i++){
                JSONObject ob = countryArray.getJSONObject(i);
                // Records the index of the element whose field matches the key. If several match,
                // the last one wins. If none match, selectedIndex keeps its prior value.
                if(ob.getString(ArticleFieldKeys.decode("")).equalsIgnoreCase(CustomerOrder.decode(""))){
                    selectedIndex = i;
                }
                // Each Session is built from three string fields of the element. A missing field
                // throws, which ends the loop and keeps the entries already added.
                countries.add(new Session(ob.getString(ArticleFieldKeys.decode("")), ob.getString(CustomerOrder.decode("")), ob.getString(ArticleFieldKeys.decode(""))));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter wraps the same list object the listeners index. For example, with a match at
        // array index 2, setSelection(2) starts the spinner on that country, and onItemSelected
        // reads countries.get(2).
        CodeSpinnerAdapter sp = new CodeSpinnerAdapter(context, R.layout.list_spinner, countries);
        countrySpinner.setAdapter(sp);
        countrySpinner.setSelection(selectedIndex);
    }
}
