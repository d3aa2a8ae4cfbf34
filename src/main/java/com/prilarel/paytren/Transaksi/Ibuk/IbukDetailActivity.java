/*
 * Shows the details of one item passed in the launching intent as a JSON TransferRecord, and runs
 * its purchase. onCreate parses that record to fill the cover image and text views. daftar parses
 * it again to get the price, destination and title, checks the buyer's phone number and the stored
 * session state, and then chains a confirmation dialog, a PIN dialog and apiClient.submitPurchase.
 * When the response status passes its check, the purchase details are bundled and sent to
 * RegIbukActivity and this activity finishes; otherwise the server message is shown and the
 * activity returns RESULT_OK. Prices use German number grouping, so 150000 is shown as "150.000".
 */
package com.prilarel.paytren.Transaksi.Ibuk;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.CityAdapter;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.ActivityTags;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.FragmentItem;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.TransferRecord;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IbukDetailActivity extends AppCompatActivity {

    Context context;
    EditText phoneInput;
    Button buyButton;
    TextView titleText;
    TextView priceText;
    TextView infoText;
    TextView extraText;
    TextView nameDescText;
    DisplayImageOptions imageOptions;
    ImageView coverImage;
    PrefsManager userSession;
    ListView cityListView;
    ApiClient apiClient;
    DialogHelper dialogs;
    private String[] lookupKeys = new String[]{KeyValue.decode(""), IndexedLabel.decode(""), KeyValue.decode(""), IndexedLabel.decode(""), KeyValue.decode(""), IndexedLabel.decode(""), KeyValue.decode(""), IndexedLabel.decode(""), KeyValue.decode(""), IndexedLabel.decode(""), KeyValue.decode(""), IndexedLabel.decode("")};
    /**
     * allCities holds every entry, and filteredCities holds the subset that searchWatcher keeps
     * and refreshList shows.
     */
    ArrayList<Airport> allCities = new ArrayList<Airport>();
    ArrayList<Airport> filteredCities = new ArrayList<Airport>();
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Rebuilds filteredCities from allCities after each edit. An entry is kept when its name
        // or code contains the query, ignoring case. For example, the query "cgk" keeps an entry
        // named "Jakarta" with code "CGK", because 3 is not more than the 7 letters of the name
        // and the code contains the query.
        @Override
        public void afterTextChanged(Editable s) {
            String textInput = s.toString();
            int textviewLength = textInput.length();
            filteredCities.clear();
            for (Airport airport : allCities) {

                // A query longer than the entry's name drops the entry, even if its code would
                // match.
                if (textviewLength <= airport.getName().length()) {
                    if (airport.getName().toLowerCase().contains(textInput.toString().toLowerCase())
                            || airport.getCode().toLowerCase().contains(textInput.toString().toLowerCase())
                            ) {
                        filteredCities.add(airport);
                    }
                }
            }
            // refreshList binds a new adapter over filteredCities on every keystroke.
            refreshList();
        }
    };

    /**
     * Validates the buyer phone, checks the session, then confirms and takes a PIN before
     * submitting; every step after the first dialog runs in callbacks.
     */
    public void daftar(View view) {
        // handling format nominal
        final DecimalFormat coolFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

        Intent i = getIntent();
        // Parses the same intent extra that onCreate reads, so both methods see the same record.
        TransferRecord record = new Gson().fromJson(i.getStringExtra(KeyValue.decode("")), TransferRecord.class);

        // The kind field carries the price as integer text; Integer.parseInt throws
        // NumberFormatException if it is not numeric.
        final int harga = Integer.parseInt(record.getKind());
        final String tujuan = record.getDate();
        final String pwt = record.getTitle();
        boolean cancel = false;

        phoneInput.setError(null);

        // Store values at the time of the purchase attempt.
        final String nohpById = phoneInput.getText().toString();
        // Only emptiness is checked here, so any non-empty text moves on to the session checks.
        if (nohpById.isEmpty()) {
            phoneInput.setError(context.getString(R.string.isihppembeli));
            phoneInput.requestFocus();
            cancel = true;
        } else {
            cancel = false;
        }


        // The intent and bundle are created here and captured as finals, so the response callback
        // can fill and start them later.
        final Intent intent = new Intent(this, RegIbukActivity.class);
        final Bundle extras = new Bundle();

        if (!cancel) {
            // A false stored flag leads only to the login snackbar, and no dialog is shown.
            if (userSession.getBoolean2("")) {
                final int stet = userSession.getInt2("");


                // The stored integer must be greater than 1 to buy; with 0 or 1 the upgrade dialog
                // appears instead.
                if (stet > 1) {
                    // The message shows the title, the price, the buyer phone and the deposit
                    // deduction, with the price formatted twice through the same German-grouped
                    // formatter.
                    dialogs.showNegativeConfirmDialog(
                            context.getString(R.string.konfpembelian),
                            context.getString(R.string.biayaibuk) + pwt + IndexedLabel.decode("") + context.getString(R.string.hargarp) + coolFormat.format(harga) + KeyValue.decode("") + context.getString(R.string.hp)
                                    + nohpById + IndexedLabel.decode("") + context.getString(R.string.potongdeposit) + coolFormat.format(harga),
                            context.getString(R.string.lanjutkan),
                            context.getString(R.string.batal),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A new numeric PIN field with masked input is built for each
                                    // confirmation, so no PIN is kept from an earlier attempt.
                                    final EditText pinInput = new EditText(context);
                                    pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    pinInput.setTransformationMethod(
                                            PasswordTransformationMethod.getInstance());

                                    dialogs.showInputDialog(
                                            context.getString(R.string.dialog_input_pin),
                                            pinInput,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Sends the buyer phone, the record's date field as
                                                    // the destination, and the typed PIN.
                                                    apiClient.submitPurchase(nohpById, tujuan,
                                                            pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            JSONObject json = null;
                                                            try {
                                                                json = new JSONObject(response);
                                                                // If the status key is missing, getString throws
                                                                // JSONException, which is caught below.
                                                                String statusresp = json.getString(ActivityTags.decode(""));

                                                                // Success path: the purchase details go to
                                                                // RegIbukActivity for the registration step.
                                                                if (statusresp.equalsIgnoreCase("")) {
                                                                    extras.putString(FragmentItem.decode(""), tujuan);
                                                                    extras.putString(ActivityTags.decode(""), pwt);
                                                                    extras.putString(FragmentItem.decode(""), nohpById);
                                                                    extras.putString(ActivityTags.decode(""), coolFormat.format(harga));
                                                                    intent.putExtras(extras);
                                                                    // finish() after startActivity removes this screen,
                                                                    // so Back from the registration screen does not
                                                                    // return here.
                                                                    startActivity(intent);
                                                                    finish();
                                                                } else {
                                                                    // Failure path: shows the message text from the
                                                                    // response, with one button.
                                                                    dialogs.showConfirmDialog(
                                                                            context.getString(R.string.pembelianibuk),
                                                                            json.getString(FragmentItem.decode("")),
                                                                            context.getString(R.string.btnsv),
                                                                            new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            Intent returnIntent = new Intent();
                                                                            // The caller receives RESULT_OK with an extra of 0,
                                                                            // even though the purchase was not accepted.
                                                                            returnIntent.putExtra(ActionKeys.decode(""), 0);
                                                                            setResult(Activity.RESULT_OK, returnIntent);
                                                                            finish();
                                                                        }
                                                                    });
                                                                }

                                                            } catch (JSONException e) {
                                                                // A response that is not valid JSON is only logged;
                                                                // the user sees nothing and the activity stays open.
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });
                                                }
                                            });


                                }
                            });

                } else {
                    dialogs.showUpgradeDialog();
                }
            } else {
                LoginSnackbar.showLoginSnackbar(context, view);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The helper objects are built before super.onCreate; they take only the context, and the
        // views are looked up after setContentView.
        context = IbukDetailActivity.this;
        apiClient = new ApiClient(this);
        dialogs = new DialogHelper(context);
        userSession = new PrefsManager(context);

        // Images are stretched to fill the view exactly and are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ibuk_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Keeps the soft keyboard hidden when the screen opens, even though the phone field is
        // editable.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        coverImage = (ImageView) findViewById(R.id.iv_coveribuk);
        phoneInput = (EditText) findViewById(R.id.et_nohppem);
        buyButton = (Button) findViewById(R.id.btn_buyibuk);
        titleText = (TextView) findViewById(R.id.textibuk);
        priceText = (TextView) findViewById(R.id.textibuk2);
        infoText = (TextView) findViewById(R.id.textibuk3);
        extraText = (TextView) findViewById(R.id.textibuk4);
        nameDescText = (TextView) findViewById(R.id.isidesk);


        Intent i = getIntent();
        TransferRecord record = new Gson().fromJson(i.getStringExtra(KeyValue.decode("")), TransferRecord.class);
        // The owner field holds the cover image address; the image loads only when it is
        // non-empty.
        if (!record.getOwner().isEmpty())
            ImageLoader.getInstance().displayImage(record.getOwner(), coverImage, imageOptions);

        DecimalFormat coolFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

        titleText.setText(record.getTitle());
        // The price text is a string resource prefix followed by the German-grouped amount, e.g.
        // 25000 becomes "25.000".
        priceText.setText(context.getString(R.string.rpi) + coolFormat.format(Integer.parseInt(record.getKind())) + IndexedLabel.decode(""));
        infoText.setText(record.getSource());
        extraText.setText(record.getTarget());

        nameDescText.setText(record.getRank());

    }

    void refreshList() {
        CityAdapter cadaptr = new CityAdapter(this, filteredCities, R.layout.list_kota);
        cityListView.setAdapter(cadaptr);
    }

    /**
     * The settings item is consumed without action; any other item, including the Up arrow, closes
     * the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
