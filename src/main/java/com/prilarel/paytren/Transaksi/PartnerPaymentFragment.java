/*
 * Shows a form for paying a partner by ID, or a login prompt instead when the session preference
 * says the user is not logged in. On the form, the amount field reformats itself with dot thousand
 * separators as the user types and is capped at 5,000,000. The transfer button checks that all
 * three fields are filled, then runs a chain of callbacks: look up the destination's user name,
 * confirm, ask for a PIN, send the payment, show the result, and finally ask the host activity to
 * refresh. Every listener shares the views and helpers stored in the fields by onCreateView.
 */
package com.prilarel.paytren.Transaksi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.PatternDecoder;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.AppConstant;
import com.prilarel.paytren.model.JsonKeyDecoder;
import com.prilarel.paytren.model.LabelDecoder;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.ResultKeyDecoder;
import com.prilarel.paytren.Utility.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing here survives the view; every field is reassigned each time onCreateView runs.
 */
public class PartnerPaymentFragment extends Fragment {

    /**
     * Set only on the logged-in path, so it stays null when the login prompt is returned.
     */
    View rootView;
    Context context;
    /**
     * Later steps read these fields' current text again instead of reusing the strings captured at
     * click time, so edits made while a dialog is open reach the confirmation and the payment.
     */
    EditText descriptionInput,amountInput,destinationInput;
    Button transferButton;
    ApiClient paymentApi;
    /**
     * Captured on each button click and used only for the empty-field checks.
     */
    String amount,destinationId,description;
    PrefsManager session;
    TextView payPartnerText;
    /**
     * Shared by the lookup, confirmation and result steps; the info link at the top builds its own
     * separate helper.
     */
    DialogHelper dialogHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Later handlers cast this context to MainActivity and to Activity, so the fragment relies
        // on being hosted by a MainActivity.
        context = getActivity();
        // The session, API client and dialog helper are created before the login check, so they
        // exist on both paths.
        session = new PrefsManager(context);
        paymentApi = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        //Periksa status login
        if(!session.getBoolean("PREF_LOGIN")){
            //Jika belum login, tampilkan layout untuk pengguna yang belum login
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }else{
            //Jika sudah login, tampilkan layout dari layout xml fragment_bayar_mitra.xml
            rootView = inflater.inflate(R.layout.fragment_bayar_mitra, container, false);
            amountInput = (EditText)rootView.findViewById(R.id.et_jumlah_transfer);
                payPartnerText = (TextView)rootView.findViewById(R.id.tv_bayarMitra);
                // Tapping the partner-payment text only shows an informational dialog and changes
                // no state.
                payPartnerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DialogHelper(context).showInfo(context.getString(R.string.info),context.getString(R.string.ketbayar));
                    }
                });
                // Reformats the whole amount on every edit, so the field always holds grouped
                // digits or is empty.
                amountInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        //Pengaturan format uang menjadi ribuan dengan separator menggunakan titik
                        if(editable.length()>0){
                            // Every match of the decoded pattern is removed before the text is
                            // parsed.
                            String while_replace = editable.toString().replaceAll(AppConstant.decode(""), "");
                            String new_value;
                            //Standard format uang
                            DecimalFormat mask = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
                            //Proses format dimulai, nominal dibatasi maksimal 5.000.000
                            long to_long = AppUtils.parseAmount(while_replace);
                        // Example: typing up to 7000000 shows the max-amount toast and forces the
                        // field to "5.000.000".
                        if(to_long>5000000){
                            Toast.makeText(context, context.getString(R.string.maxbayar), Toast.LENGTH_LONG).show();
                            new_value = mask.format(5000000L);
                        }else{
                            // Below the cap the stripped text is parsed again with
                            // Integer.parseInt, e.g. "25000" becomes "25.000".
                            new_value = mask.format(Integer.parseInt(while_replace));
                        }

                            // The watcher is detached before setText, because otherwise its own
                            // edit would call afterTextChanged again and keep reformatting; it is
                            // re-attached right after for the next keystroke.
                            amountInput.removeTextChangedListener(this);
                            amountInput.setText(new_value);
                            amountInput.addTextChangedListener(this);
                            // setText moves the cursor to the start, so it is put back at the end
                            // to keep typing natural.
                            amountInput.setSelection(amountInput.getText().length());
                        }
                    }
                });

            //Inisialisasi nilai
            destinationInput = (EditText)rootView.findViewById(R.id.et_tujuan_transfer);
            descriptionInput = (EditText)rootView.findViewById(R.id.et_keterangan);
            transferButton = (Button)rootView.findViewById(R.id.btn_transfer);
            // Validates the form, then starts the lookup-confirm-PIN-payment chain; nothing is
            // sent while any field is empty.
            transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Reset nilai kesalahan
                    destinationInput.setError(null);
                    amountInput.setError(null);
                    descriptionInput.setError(null);
                    //Pengambilan nilai dari masing-masing form
                    amount = amountInput.getText().toString();
                    destinationId = destinationInput.getText().toString();
                    description = descriptionInput.getText().toString();

                    //Inisialisasi variabel cancel untuk digunakan dalam alur validasi
                    boolean cancel = false;
                    // Ends up as the last failing field in check order, so the description wins
                    // over the destination, which wins over the amount. Example: with amount and
                    // description both empty, both show errors but focus goes to the description.
                    View focusView = null;

                    //Validasi nominal transfer tidak boleh kosong
                    if (TextUtils.isEmpty(amount)) {
                        amountInput.setError(context.getString(R.string.masukannominal));
                        focusView = amountInput;
                        cancel = true;
                    }
                    //Validasi id tujuan transfer tidak boleh kosong
                    if (TextUtils.isEmpty(destinationId)) {
                        destinationInput.setError(context.getString(R.string.masukanidtujuan));
                        focusView = destinationInput;
                        cancel = true;
                    }
                    //Validasi keterangan tidak boleh kosong
                    if (TextUtils.isEmpty(description)) {
                        descriptionInput.setError(context.getString(R.string.masukanketerangan));
                        focusView = descriptionInput;
                        cancel = true;
                    }

                    // cancel is set only together with focusView, so focusView is non-null in this
                    // branch.
                    if (cancel) {
                        //jika alur validasi salah satu form belum terisi, layout akan menuju ke form yang belum terisi
                        focusView.requestFocus();
                    } else {
                        //Jika validasi sukses, maka alur dilanjutkan ke validasi status kondisi login
                        if(session.getBoolean("PREF_LOGIN")){
                            //Jika sudah login
                            //Lakukan pengecekan nama pengguna pemilik id tujuan yang dicantumkan
                            paymentApi.lookupUser(destinationInput.getText().toString(),session.getString("PREF_TOKEN"),
                                    new ApiClient.ResponseCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject jsonObject= new JSONObject(response);
                                                // The user name is read under a decoded key; if it
                                                // is missing, the JSONException is caught below and
                                                // no dialog appears.
                                                String user_name = jsonObject.getString(JsonKeyDecoder.decode(""));
                                                // The summary is built from the fields' current
                                                // text, so it shows the dot-formatted amount as
                                                // displayed. Pressing continue opens the PIN dialog.
                                                dialogHelper.showConfirm(context.getString(R.string.konftrfdepo), new StringBuilder().append(context.getString(R.string.qkonftrf)).append(destinationInput.getText().toString()).append(context.getString(R.string.atasnama)).append(user_name).append(context.getString(R.string.jumlah)).append(amountInput.getText().toString()).append(context.getString(R.string.keterangann)).append(descriptionInput.getText().toString()).append(LicenseInfo.decode("")).append(context.getString(R.string.nlanjut)).toString(), context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The PIN field accepts numbers only and is masked
                                                        // with dots as it is typed.
                                                        final EditText pinInput = new EditText(context);
                                                        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                                                        // The PIN dialog has only a positive button;
                                                        // dismissing it in any other way sends nothing.
                                                        new AlertDialog.Builder(context)
                                                                .setTitle(context.getString(R.string.dialog_input_pin))
                                                                .setView(pinInput)
                                                                .setPositiveButton(LabelDecoder.decode(""), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                                        //ambil nilai pin pengguna
                                                                        String amount_data = amountInput.getText().toString().replaceAll(PatternDecoder.decode(""), "");
                                                                        String pin = pinInput.getText().toString();
                                                                        String dest_id = destinationInput.getText().toString();
                                                                        // This local description shadows the fragment field
                                                                        // and is read fresh from the input.
                                                                        String description = descriptionInput.getText().toString();
                                                                        //Kirimkan seluruh informasi transfer untuk diproses
                                                                        paymentApi.payPartner(dest_id, amount_data, description, pin, new ApiClient.ResponseCallback() {
                                                                            @Override
                                                                            public void onResponse(String response) {
                                                                                try {
                                                                                    // The response must be a JSON object; anything else
                                                                                    // falls to the generic error dialog below.
                                                                                    JSONObject jsonResult = new JSONObject(response);
                                                                                    //Tampilkan hasil pembayaran
                                                                                    dialogHelper.showMessage(context.getString(R.string.BayarMitraFragment), jsonResult.getString(ResultKeyDecoder.decode("")), context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            ((MainActivity) context).refresh();
                                                                                        }
                                                                                    });
                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                    // A response that cannot be parsed, or that lacks
                                                                                    // the message key, gives a generic try-again-later
                                                                                    // dialog.
                                                                                    dialogHelper.showTextDialog(context.getString(R.string.terjadi_kesalahan), context.getString(R.string.coba_beberapa_saat_lagi));
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                }).show();
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                // A failed lookup response is only logged, so the
                                                // user sees no feedback and the flow stops here.
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }else{
                            // Reached only when the session is no longer logged in at click time;
                            // the snackbar offers a shortcut to log in.
                            Snackbar.make(view,R.string.silahkan_login , Snackbar.LENGTH_LONG)
                                    .setAction(R.string.masuk, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            //Jika belum login, maka alur menuju ke aktiviti login untuk dapat login
                                            ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            });
            // The returned view holds every listener set above; they stay attached for as long as
            // the view exists.
            return rootView;
        }
    }
}
