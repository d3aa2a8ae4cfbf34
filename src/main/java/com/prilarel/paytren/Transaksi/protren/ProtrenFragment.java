/*
 * Builds the screen where a logged-in user registers or unregisters for Protren and sees its
 * status. When the PREF_LOGIN flag is false, onCreateView returns a login prompt instead.
 * Otherwise it inflates the layout, looks up the views and wires the buttons. The unregister and
 * continue buttons run the same chain: a confirm dialog, a masked numeric PIN dialog, an ApiClient
 * call with that PIN, and a result dialog whose button makes MainActivity refresh. onViewCreated
 * then asks ApiClient for the current status and picks which of the three layouts is shown.
 */
package com.prilarel.paytren.Transaksi.protren;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.UI.ViewUtil;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorStringDecoder;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.CommissionLabels;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.Session;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtrenFragment extends Fragment {
    View rootView;
    LinearLayout activationLayout, statusLayout,protrenLayout;
    ApiClient protrenService;
    DialogHelper dialogUtil;
    PrefsManager sessionPrefs;
    /**
     * Holds the hosting activity, which the result dialogs later cast to MainActivity, so this
     * fragment must be hosted by a MainActivity.
     */
    Context context;
    EditText emailField,mitraIdField,nameField,identityField,phoneField,
            birthDateField;
    Button  unregButton,activateButton,continueButton,claimButton;
    TextView dateText,emailText,birthDateText;
    DateFormat dateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helpers are created before the login check so that sessionPrefs and protrenService
        // exist in onViewCreated even when the login prompt was returned.
        context = getActivity(); protrenService = new ApiClient(context);
        dialogUtil = new DialogHelper(context);sessionPrefs = new PrefsManager(context);
        // On the login-prompt branch none of the view fields below are assigned, so anything
        // touching them must first repeat this same check.
        if(!sessionPrefs.getBoolean2("PREF_LOGIN")){return ViewFactory.createLoginPrompt(context,inflater,container);
        } else rootView = inflater.inflate(R.layout.fragment_pro_tren, container, false);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // These three layouts are alternatives; onViewCreated hides or shows them once the status
        // response arrives.
        activationLayout = (LinearLayout)rootView.findViewById(R.id.ll_aktifasi);
        statusLayout = (LinearLayout)rootView.findViewById(R.id.ll_statusprotren);
        protrenLayout = (LinearLayout)rootView.findViewById(R.id.ll_proten);
        emailField=(EditText)rootView.findViewById(R.id.et_email);
        mitraIdField=(EditText)rootView.findViewById(R.id.et_idmitra);
        identityField=(EditText)rootView.findViewById(R.id.et_noIdentitas);
        nameField=(EditText)rootView.findViewById(R.id.et_nama);
        phoneField=(EditText)rootView.findViewById(R.id.et_nohp);
        claimButton=(Button) rootView.findViewById(R.id.btn_claim);
        birthDateText=(TextView)rootView.findViewById(R.id.tv_tanggallahir);
        unregButton=(Button) rootView.findViewById(R.id.btn_unreg);
        // Unregistering needs two confirmations, the warning dialog and then the PIN, before any
        // network call is made.
        unregButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialogUtil.showNegativeConfirmDialog(context.getString(R.string.batalprotren),getString(R.string.anda_akan_berhenti_berlangganan_protren), getString(R.string.lanjutkan), getString(R.string.batal),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // A new EditText is built for each prompt so the PIN box always
                                // starts empty; the number input type and password transformation
                                // together give a masked digit keypad.
                                final EditText pinInputField = new EditText(context);
                                pinInputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                                pinInputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                dialogUtil.showInputDialog(context.getString(R.string.dialog_input_pin), pinInputField, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The PIN is read only when the input dialog's positive
                                        // button is clicked, and the JSON reply arrives as a raw
                                        // string in onResponse.
                                        protrenService.unregisterProtren(pinInputField.getText().toString(), new ApiClient.ResponseCallback() {
                                            @Override
                                            public void onResponse(String json) {
                                                try {
                                                    JSONObject resObj = new JSONObject(json);
                                                    // The message shown is read from the reply under the
                                                    // key returned by Session.decode; if that key is
                                                    // missing, getString throws and the catch below
                                                    // skips the dialog.
                                                    dialogUtil.showConfirmDialog(context.getString(R.string.batalprotren), resObj.getString(Session.decode("")),context.getString(R.string.btnsv),new DialogInterface.OnClickListener(){

                                                        // Refreshing MainActivity is how the screen shows
                                                        // the new state after the change, since this
                                                        // fragment does not update its own layouts here.
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ((MainActivity) context).refresh();
                                                        }

                                                    });
                                                }catch(JSONException e){
                                                    // A parse failure is only printed, so the user sees
                                                    // no result dialog after entering the PIN.
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }
                                });
                            }
                        });


            }
        });
        emailText=(TextView)rootView.findViewById(R.id.tv_email);
        dateText=(TextView)rootView.findViewById(R.id.tv_tanggal);
        birthDateField=(EditText)rootView.findViewById(R.id.et_tgl_lahir);
        // Tapping the birth date field opens a date picker, which writes the chosen date back into
        // the same field using the format string given here.
        birthDateField.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialogUtil.showDatePickerWithFormat(birthDateField,"");
            }
        });

        // Opens a web dialog whose title, content and button label all come from the decode
        // helpers rather than string resources.
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.showWebDialog(ButtonLabels.decode(""), Passenger.decode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                },ButtonLabels.decode(""));
            }
        });
        continueButton=(Button)rootView.findViewById(R.id.btn_lanjutkan);
        // Follows the same confirm, PIN and result chain as the unregister button, but calls
        // registerProtren instead.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.showNegativeConfirmDialog(context.getString(R.string.aktifasiprotren),
                        context.getString(R.string.npotongdepoprotren), context.getString(R.string.lanjutkan), context.getString(R.string.batal),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                final EditText pinInputField = new EditText(context);
                                pinInputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                                pinInputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                dialogUtil.showInputDialog(context.getString(R.string.dialog_input_pin), pinInputField, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        protrenService.registerProtren(pinInputField.getText().toString(), new ApiClient.ResponseCallback() {
                                            @Override
                                            public void onResponse(String json) {
                                                try {
                                                    JSONObject resObj = new JSONObject(json);
                                                    // Unlike the unregister path, the title and button
                                                    // label come from XorStringDecoder and the message
                                                    // key from ViewUtil.xorDecode.
                                                    dialogUtil.showConfirmDialog(XorStringDecoder.decode(""),resObj.getString(ViewUtil.xorDecode("")),XorStringDecoder.decode(""),new DialogInterface.OnClickListener(){

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ((MainActivity) context).refresh();
                                                        }

                                                    });
                                                }catch(JSONException e){
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }
                                });
                            }
                        });
            }
        });
        activateButton=(Button)rootView.findViewById(R.id.btn_aktifasi);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The login check is repeated because, when onCreateView returned the login prompt, the
        // layout fields are still null and would fail below.
        if(sessionPrefs.getBoolean2("PREF_LOGIN")) {
            // The status arrives asynchronously, so the layouts keep their inflated visibility
            // until this callback runs.
            protrenService.getProtrenStatus(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String json) {
                    try {
                        JSONObject resObj = new JSONObject(json);
                        // Status 0 shows the signup form, anything else shows the payment status
                        if(resObj.getInt(CommissionLabels.decode(""))==0)
                        {
                            // Only the Protren layout stays visible; both the activation and
                            // status layouts are hidden.
                            protrenLayout.setVisibility(View.VISIBLE);
                            activationLayout.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            protrenLayout.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.VISIBLE);
                            // On an empty StringBuilder, insert at 0 works like append, so the
                            // text is the lastbayar resource, then the separator from
                            // FavoriteModel.decode, then the value from the reply.
                            dateText.setText(new StringBuilder().insert(0,context.getString(R.string.lastbayar))
                                    .append(FavoriteModel.decode("")).append(resObj.getString(CommissionLabels.decode(""))).toString());
                            // Both branches hide the activation layout, so nothing in this
                            // callback ever makes it visible.
                            activationLayout.setVisibility(View.GONE);
                        }
                    }catch(JSONException e){
                        // When parsing fails, no visibility change runs and the layouts stay as
                        // the XML inflated them.
                        e.printStackTrace();
                    }
                }
            });



        }
    }
}
