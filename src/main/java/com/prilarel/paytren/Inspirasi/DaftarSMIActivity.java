/*
 * Collects registration details (name, email, phone, city, profession, material delivery choice)
 * and sends them through ApiClient after a confirmation dialog and a numeric PIN prompt. Tapping
 * the city field opens a full-screen dialog listing airports that are fetched once and cached in
 * allBandara. searchWatcher narrows that cache into filteredBandara, and showBandara rebuilds the
 * list adapter from it; picking an entry writes its name into kotaInput. After a successful server
 * reply a message dialog is shown, then the activity returns RESULT_OK and finishes. onCreate must
 * run first, because it creates api, dialogHelper and the views the other methods use.
 */
package com.prilarel.paytren.Inspirasi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.CityAdapter;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.DigitSeparator;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.RecentNumber;
import com.prilarel.paytren.model.StatusRecord;
import com.prilarel.paytren.model.StringDecoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaftarSMIActivity extends AppCompatActivity {
    /**
     * Full airport list from the server, filled on the first fetch and reused on every later
     * opening of the picker.
     */
    ArrayList<Airport> allBandara = new ArrayList<>();
    /**
     * The subset the list view actually shows; it is always rebuilt from allBandara and never
     * fetched directly.
     */
    ArrayList<Airport>filteredBandara = new ArrayList<>();
    Spinner profesiSpinner,sendMateriSpinner;
    DialogHelper dialogHelper;
    ApiClient api;
    PrefsManager sessionStore;
    EditText kotaInput,phoneInput,namaInput,emailInput,searchBandaraInput;
    /**
     * Reassigned each time the city dialog opens, so it always refers to the list inside the most
     * recent dialog.
     */
    ListView bandaraListView;
    Context context;

    /**
     * With a non-empty cache, the filter is reset to the full list and shown at once with no
     * network call; only an empty cache triggers a fetch.
     */
    void loadBandara(){
        if(allBandara.size()>0){
            filteredBandara.clear();
            filteredBandara.addAll(allBandara);
            showBandara();
        }else {
            // The callback reads an array from the response object and builds one Airport per
            // element from two string fields. If parsing throws partway, the entries added so far
            // stay in allBandara, but the list is not shown.
            api.fetchBandaraList(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // Clearing first means a repeated response replaces the cache rather than
                    // appending duplicates.
                    allBandara.clear();
                    try {
                        JSONArray bandaraArray = new JSONObject(response).getJSONArray(RecentNumber.decode(""));
                        for (int i = 0; i < bandaraArray.length(); i++) {
                            JSONObject bandara = bandaraArray.getJSONObject(i);
                            allBandara.add(new Airport(bandara.getString(ProductQuantity.decode("")), bandara.getString(RecentNumber.decode(""))));
                        }
                        filteredBandara.addAll(allBandara);
                        showBandara();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Only this callback does any work; the other two are empty.
        @Override
        public void afterTextChanged(Editable editable) {
            String searchText = editable.toString();
            int textlength = searchText.length();
            // Each edit rebuilds the filtered list from scratch, so deleting characters widens the
            // results again.
            filteredBandara.clear();
            for ( Airport bandara : allBandara) {
                // A match is a case-insensitive substring of the name or the code, and the typed
                // text must be no longer than the name. Example: with name "Jakarta" and code
                // "CGK", typing "cgk" (3 ≤ 7) matches through the code. Empty text matches every
                // entry, which restores the full list.
                if (textlength <= bandara.getName().length()&&(bandara.getName().toLowerCase().contains(searchText.toString().toLowerCase()) || bandara.getCode().toLowerCase().contains(searchText.toString().toLowerCase()))) {
                    filteredBandara.add(bandara);
                }
            }
            showBandara();
        }
    };

    /**
     * Takes a View, as an Android click handler does. It validates every field, then chains the
     * dialogs that end in the API call.
     */
    public void daftar(View view){
        // Clears errors from an earlier attempt, so only the fields that fail now are marked.
        kotaInput.setError(null);
        namaInput.setError(null);
        phoneInput.setError(null);
        emailInput.setError(null);
        String nama = namaInput.getText().toString();
        String email = emailInput.getText().toString();
        String kota = kotaInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String profesi = profesiSpinner.getSelectedItem().toString();
        String sendMateri = sendMateriSpinner.getSelectedItem().toString();

        // Every check runs even after one fails, so all empty fields get an error at once. Each
        // failing check also takes focus, so focus ends on the last failure in order. If both
        // phone and nama are empty, nama keeps focus.
        boolean cancel = false;
        if (kota.isEmpty()) {
            kotaInput.setError(DigitSeparator.decode(""));
            kotaInput.requestFocus();
            cancel = true;
        }
        if (phone.isEmpty()) {
            phoneInput.setError(StatusRecord.decode(""));
            phoneInput.requestFocus();
            cancel = true;
        }
        if (email.isEmpty()) {
            emailInput.setError(DigitSeparator.decode(""));
            emailInput.requestFocus();
            cancel = true;
        }
        if (nama.isEmpty()) {
            namaInput.setError(StatusRecord.decode(""));
            namaInput.requestFocus();
            cancel = true;
        }
        // Spinners cannot show a field error, so a selection whose text contains the marker string
        // is rejected with a dialog instead.
        if (profesi.contains((DigitSeparator.decode("")))) {
            dialogHelper.showTextDialog(StatusRecord.decode(""),DigitSeparator.decode(""));

            cancel = true;
        }

        if (sendMateri.contains((StatusRecord.decode("")))) {
            dialogHelper.showTextDialog(DigitSeparator.decode(""), StatusRecord.decode(""));
            cancel = true;
        }



        // Each step starts only from the previous step's positive button: confirm, then PIN input,
        // then registerSmi, then the result dialog, then finish.
        if (!cancel) {
            // PIN CONFIRM & THEN USER INPUT
            dialogHelper.showNegativeConfirmDialog(DigitSeparator.decode(""),
                    StatusRecord.decode(""), DigitSeparator.decode(""), StatusRecord.decode(""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh numeric field is built for each confirmation; the password
                            // transformation masks the digits as they are typed.
                            final EditText pinText = new EditText(context);
                            pinText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            pinText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            dialogHelper.showInputDialog(
                                    PrefsManager.xorString(""),
                                    pinText,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The PIN is read when the input dialog's button is
                                            // clicked. The other values were captured when daftar
                                            // ran, so edits made after validation are not sent.
                                            final String pin = pinText.getText().toString();
                                            api.registerSmi(nama,phone,email,kota,profesi,sendMateri,pin, new ApiClient.ResponseCallback() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {


                                                        // The message shown comes from a field of the reply.
                                                        // If that field is missing, the JSONException is
                                                        // only printed, no dialog appears and the activity
                                                        // stays open.
                                                        JSONObject registersmi = new JSONObject(response);

                                                        dialogHelper.showDialogThenStart(
                                                                ActionKeys.decode(""),
                                                                registersmi.getString(ColumnStrings.decode("")),
                                                                ActionKeys.decode(""),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // The result intent carries an integer extra of 0
                                                                        // for the caller to read in onActivityResult.
                                                                        Intent intent = new Intent();
                                                                        intent.putExtra(StringDecoder.decode(""), 0);
                                                                        setResult(RESULT_OK, intent);
                                                                        finish();
                                                                    }
                                                                }
                                                        );


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });
                                        }
                                    }
                            );
                        }
                    }
            );


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up navigation closes the screen; the super call still runs afterwards for every
            // item.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_smi);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        api = new ApiClient(context);
        sessionStore = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);
        namaInput = (EditText)findViewById(R.id.et_nama);
        emailInput = (EditText)findViewById(R.id.et_email);
        kotaInput = (EditText)findViewById(R.id.et_kota);
        // The city is chosen from the airport list in a dialog rather than typed.
        kotaInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog. The single searchWatcher instance is shared by all
                // of them, and it reads and writes the activity's lists.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_bandara);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                dialog.show();

                searchBandaraInput = (EditText) dialog.findViewById(R.id.et_cariBandara);
                searchBandaraInput.addTextChangedListener(searchWatcher);
                bandaraListView = (ListView) dialog.findViewById(R.id.lv_bandara);
                bandaraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View item, final int position, long id) {
                        Airport selectedItem = (Airport) parent.getItemAtPosition(position);
                        // Only entries whose type is 0 can be picked. Tapping any other entry does
                        // nothing, and the dialog stays open.
                        if (selectedItem.getType() == 0) {
                            kotaInput.setText(selectedItem.getName());

                            dialog.dismiss();
                        }
                    }

                });
                // Called only after bandaraListView is assigned, because showBandara sets the
                // adapter on it.
                loadBandara();


            }
        });
        phoneInput = (EditText)findViewById(R.id.et_nohp);
        profesiSpinner = (Spinner)findViewById(R.id.sp_profesi);
        sendMateriSpinner = (Spinner)findViewById(R.id.sp_pengirimanmateri);
    }
    /**
     * Builds a new adapter over the filteredBandara list on every call rather than notifying an
     * existing adapter.
     */
    void showBandara(){
        CityAdapter cityAdapter = new CityAdapter(context, filteredBandara, R.layout.list_kota);
        bandaraListView.setAdapter(cityAdapter);
    }
}
