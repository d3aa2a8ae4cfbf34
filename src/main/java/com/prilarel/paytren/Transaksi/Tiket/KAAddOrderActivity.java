/*
 * Collects per-passenger details for a train booking and posts them as a form. onCreate reads the
 * search and contact data from the launching Intent, loads country area codes from preferences and
 * calls buildPassengerForms. buildPassengerForms adds views with consecutive ids starting at 0 and
 * records each view's tag in formTags at the same index. submitClickListener walks formTags by
 * index, looks each view up by that index, validates it, gathers name/value pairs, has ApiClient2
 * post them and then starts KAOrderActivity. DatePickerFragment, setSelectedDate and dateWatcher
 * all work through activeDateField, which dateFieldClickListener sets, and calculateAge measures
 * ages against departureDate.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.NameValuePair;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.CodeSpinnerAdapter;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.model.BookingModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KAAddOrderActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Both trains come as parcelables from the Intent. For a one-way trip (tripType 0) onCreate
     * replaces returnTrain with an empty BookingModel, and return-train fields are only sent when
     * tripType is non-zero.
     */
    BookingModel departureTrain, returnTrain = null;
    /**
     * Read from the "pp" extra with a default of 0. Here 0 means no return leg, and any other
     * value adds train_id_ret and subclass_ret to the post.
     */
    int tripType;
    boolean international, isIndotama;
    PrefsManager prefs;
    ApiClient2 apiClient;
    Context context;
    Button orderButton;
    LinearLayout captchaLayout;
    /**
     * apiDateFormat parses departureDate (yyyy-MM-dd), displayDateFormat parses the text shown in
     * date fields (dd-MMM-yyyy), and compactDateFormat builds the ddMMyyyy part of generated ID
     * numbers.
     */
    DateFormat apiDateFormat, displayDateFormat, compactDateFormat;
    /**
     * The date EditText the picker currently serves. dateFieldClickListener sets it on click, and
     * showDatePickerDialog, setSelectedDate and dateWatcher read it, so all three need it to be
     * non-null.
     */
    EditText activeDateField;
    /**
     * Kept so that dateWatcher can dismiss the dialog once a date has been written into the field.
     */
    DialogFragment datePicker;

    TextView termsLink;

    /**
     * onCreate copies these keys one by one into fieldNames.
     */
    String[] formFieldKeys = new String[]{
        "separator", "title", "parent", "firstname", "lastname", "birthdate", "passportnationality", "passportno", "passportExpiryDate", "passportissuing", "passportissueddate", //
        "dcheckinbaggagea1", "dcheckinbaggagea2", "dcheckinbaggagea3", "rcheckinbaggagea1", "rcheckinbaggagea2", "rcheckinbaggagea3", //
        "dcheckinbaggagec1", "dcheckinbaggagec2", "dcheckinbaggagec3", "rcheckinbaggagec1", "rcheckinbaggagec2", "rcheckinbaggagec3", //
        "dcheckinbaggagei1", "dcheckinbaggagei2", "dcheckinbaggagei3", "rcheckinbaggagei1", "rcheckinbaggagei2", "rcheckinbaggagei3"};

    ArrayList<String> fieldNames = new ArrayList<String>();
    ArrayList<String> extraNames = new ArrayList<String>();
    /**
     * viewIdCounter is the next view id to hand out in buildPassengerForms. After the build it
     * equals the number of views given ids, and dateWatcher scans every id below it.
     */
    int extraCount = 0, extraIndex = 0, extraOffset = 0, extraTotal = 0, viewIdCounter = 0;

    boolean hasPendingError = false;
    boolean isSubmitting = false;
    boolean isLoading = false;

    ArrayList<View> formViews = new ArrayList<View>();

    DialogHelper helper;
    String token, title, firstName, lastName, email, phone, adultCount, childCount, infantCount, departureDate, returnDate;
    String nameTag, idCardTag, phoneTag, birthDateTag;
    List<String> adultTitles = new ArrayList<String>(), infantTitles = new ArrayList<String>(), extraOptions = new ArrayList<String>(), extraLabels = new ArrayList<String>(),
        followTitles = new ArrayList<String>(), extraValues = new ArrayList<String>(), extraKeys = new ArrayList<String>(), extraItems = new ArrayList<String>();
    /**
     * Holds the tag of each generated view, with the list index equal to the view id.
     * submitClickListener relies on that equality to reach views through findViewById.
     */
    List<String> formTags = new ArrayList<String>();
    /**
     * Country id, name and area code taken from preferences, listed in each adult's area-code
     * spinner.
     */
    List<Session> countries = new ArrayList<Session>();
    String[] labels = new String[]{"a", "c", "i"};
    /**
     * Prefix letters for generated ID numbers of passengers whose fields are hidden, indexed by
     * the count of hidden phone fields seen so far during submit.
     */
    String[] identityAbbs = new String[]{"A", "B", "C", "D"};
    /**
     * Position in countries of the entry whose country_id equals "id" in any case, preselected in
     * every area-code spinner. It stays 0 when no entry matches.
     */
    int idxIndo = 0;

    ArrayList<Session> data = new ArrayList<Session>();
    ArrayList<Passenger> passengerList = new ArrayList<Passenger>();

    /**
     * One 15-character length filter, shared by every phone EditText.
     */
    InputFilter[] FilterArray = new InputFilter[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaadd_order);

        context = this;
        helper = new DialogHelper(context);

        // The second group of assignments overrides nameTag, idCardTag and phoneTag with the adult
        // tag prefixes that buildPassengerForms uses, while birthDateTag keeps its first value.
        nameTag = "NAME_";
        idCardTag = "ID_CARD";
        phoneTag = "HP_";
        birthDateTag = "BIRTHDATE_";
        nameTag = "nameAdult";
        idCardTag = "IdCardAdult";
        phoneTag = "noHpAdult";
        FilterArray[0] = new InputFilter.LengthFilter(15);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //set fieldnames
        for (int i = 0; i < formFieldKeys.length; i++) {
            fieldNames.add(formFieldKeys[i]);
        }

        prefs = new PrefsManager(getApplicationContext());
        apiClient = new ApiClient2(this);
        //get posted data
        Intent intent = getIntent();
        context = this;
        token = intent.getStringExtra("token");
        title = intent.getStringExtra("title");
        firstName = intent.getStringExtra("first_name");
        lastName = intent.getStringExtra("last_name");
        email = intent.getStringExtra("email");
        phone = intent.getStringExtra("phone");
        // Passenger counts arrive as strings and are parsed with Integer.parseInt in
        // buildPassengerForms and on submit, so a missing or non-numeric extra throws
        // NumberFormatException there. childCount is only forwarded in the post.
        adultCount = intent.getStringExtra("dewasa");
        childCount = intent.getStringExtra("anak");
        infantCount = intent.getStringExtra("bayi");
        departureDate = intent.getStringExtra("tgl_berangkat");
        returnDate = intent.getStringExtra("tgl_kembali");
        international = intent.getBooleanExtra("international", false);
        departureTrain = intent.getParcelableExtra("k_berangkat");
        returnTrain = intent.getParcelableExtra("k_pulang");
        tripType = intent.getIntExtra("pp", 0);
        isIndotama = intent.getBooleanExtra("isIndotama", false);

        //adult titles
        adultTitles.add(getString(R.string.pilih_titel));
        adultTitles.add(getString(R.string.tuan));
        adultTitles.add(getString(R.string.nyonya));
        adultTitles.add(getString(R.string.nona));

        // Infant titles offer only two real choices, which submit maps to Mr and Ms.
        infantTitles.add(getString(R.string.pilih_titel));
        infantTitles.add(getString(R.string.tuan));
        infantTitles.add(getString(R.string.nona));

        //follow titles
        followTitles.add(getString(R.string.ikut_dengan));

        //setup date formatter
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        compactDateFormat = new SimpleDateFormat("ddMMyyyy");

        //setup view
        PrefsManager pref = new PrefsManager(this);
        captchaLayout = (LinearLayout) findViewById(R.id.ll_captcha);
        //load contry from shared pref
        String listString = pref.get("PREF_TIKET_COUNTRY");
        try {
            JSONObject object = new JSONObject(listString);
            JSONArray countryArray = object.getJSONArray("listCountry");
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject dataCountry = countryArray.getJSONObject(i);
                // Compared case-insensitively. If several entries match, the last matching index
                // wins.
                if (dataCountry.getString("country_id").equalsIgnoreCase("id")) {
                    idxIndo = i;
                }
                countries.add(new Session(dataCountry.getString("country_id"), dataCountry.getString("country_name"), dataCountry.getString("country_areacode")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        termsLink = (TextView) findViewById(R.id.tv_syaratketentuan);
        // Shows a fixed terms-and-conditions page in a WebView inside a cancelable dialog with a
        // close button.
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView wv = new WebView(context);
                wv.loadUrl("http://apps.kereta-api.co.id/policy/termandcondition.html");
                // Loading the URL itself and returning true keeps followed links inside this
                // WebView instead of handing them to another app.
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView wv, String url) {

                        wv.loadUrl(url);

                        return true;
                    }
                });

                new AlertDialog.Builder(context)
                        .setTitle(R.string.syarat_dan_ketentuan)
                        .setView(wv)
                        .setCancelable(true)
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();

            }
        });

        orderButton = (Button) findViewById(R.id.btn_order);

        if (tripType == 0) {
            returnTrain = new BookingModel();
        }

        orderButton.setOnClickListener(submitClickListener);

        // build form
        buildPassengerForms();
    }

    /**
     * Builds the passenger section. Each adult gets seven id-bearing views (separator, title
     * spinner, name, ID number, note, area-code spinner, phone), and each infant gets three
     * (separator, title spinner, name). Every view takes the next viewIdCounter id, and its tag
     * goes into formTags. For example, with 2 adults and 1 infant the adults take ids 0–6 and
     * 7–13, the infant takes 14–16, and viewIdCounter ends at 17.
     */
    void buildPassengerForms() {

        android.widget.LinearLayout layout = (android.widget.LinearLayout) findViewById(R.id.ll_penumpang);

        Resources r = context.getResources();

        // Loop bounds come from parsing the count strings. No fields are built for children.
        for (int i = 1; i <= Integer.parseInt(adultCount); i++) {
            TextView label = new TextView(this);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Converts a 16dp top margin to pixels for the current screen density.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
            llp.setMargins(0, px, 0, 0);
            label.setLayoutParams(llp);

            label.setText(getString(R.string.penumpang_dewasa_) + i);

            // Ids start at 0 and rise by one per view, so each id matches the view's position in
            // formTags.
            label.setId(viewIdCounter);
            label.setTag("separator_adult" + i);
            layout.addView(label);
            formTags.add("separator_adult" + i);
            viewIdCounter++;

            Spinner titleSpin = new Spinner(this);
            titleSpin.setId(viewIdCounter);
            titleSpin.setTag("salutationAdult" + i);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.list_spinner, adultTitles);
            titleSpin.setAdapter(dataAdapter);
            layout.addView(titleSpin);
            formTags.add("salutationAdult" + i);
            viewIdCounter++;

            EditText editText = new EditText(this);
            editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            editText.setHint(getString(R.string.nama_lengkap));
            editText.setId(viewIdCounter);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            editText.setTag("nameAdult" + i);
            layout.addView(editText);
            formTags.add("nameAdult" + i);
            viewIdCounter++;

            EditText idCard = new EditText(this);
            idCard.setId(viewIdCounter);
            idCard.setTag("IdCardAdult" + i);
            idCard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            idCard.setHint(R.string.no_identitas);
            idCard.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            // ID numbers are capped at 20 characters.
            idCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            layout.addView(idCard);
            formTags.add("IdCardAdult" + i);
            viewIdCounter++;

            TextView tvKet = new TextView(this);
            tvKet.setText(R.string.untuk_penumpang_dibawah_17tahun_isi_tgl_lahir);
            tvKet.setTextColor(getResources().getColor(R.color.header_text));
            tvKet.setId(viewIdCounter);
            tvKet.setTag("id_adult" + i);

            layout.addView(tvKet);
            // The note is recorded as tv_id plus the index. No submit branch matches that tag, so
            // submit skips the note, just as it skips separators and area-code spinners.
            formTags.add("tv_id" + i);
            viewIdCounter++;

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            Spinner spinarea = new Spinner(this);
            spinarea.setId(viewIdCounter);
            // A fixed 70dp by 40dp size keeps the area-code spinner narrow beside the phone field
            // in the horizontal row.
            int dpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
            int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
            spinarea.setLayoutParams(new LinearLayout.LayoutParams(dpWidth, dpHeight));
            spinarea.setTag("kodenegara" + i);
            // Each spinner gets its own ArrayList holding the same country entries.
            ArrayList<Session> countryL = new ArrayList<Session>();
            countryL.addAll(countries);
            CodeSpinnerAdapter areaCodeAdapter = new CodeSpinnerAdapter(this, R.layout.list_spinner, countryL);
            spinarea.setAdapter(areaCodeAdapter);
            spinarea.setSelection(idxIndo);
            linearLayout.addView(spinarea);
            formTags.add("kodenegara" + i);
            viewIdCounter++;

            EditText phone = new EditText(this);
            phone.setId(viewIdCounter);
            phone.setTag("noHpAdult" + i);
            phone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            phone.setHint(getString(R.string.nomor_hp));
            phone.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Every phone field uses the same shared 15-character filter array.
            phone.setFilters(FilterArray);
            linearLayout.addView(phone);
            layout.addView(linearLayout);
            formTags.add("noHpAdult" + i);
            viewIdCounter++;

        }

        for (int i = 1; i <= Integer.parseInt(infantCount); i++) {
            TextView label = new TextView(this);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
            llp.setMargins(0, px, 0, 0);
            label.setLayoutParams(llp);

            label.setText(getString(R.string.penumpang_bayi_) + i);

            label.setId(viewIdCounter);
            label.setTag("separator_infant" + i);
            layout.addView(label);
            formTags.add("separator_infant" + i);
            viewIdCounter++;

            Spinner titleSpin = new Spinner(this);
            titleSpin.setId(viewIdCounter);
            titleSpin.setTag("salutationInfant" + i);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.list_spinner, infantTitles);
            titleSpin.setAdapter(dataAdapter);
            layout.addView(titleSpin);
            formTags.add("salutationInfant" + i);
            viewIdCounter++;

            EditText editText = new EditText(this);
            editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            editText.setHint(getString(R.string.nama_lengkap));
            editText.setId(viewIdCounter);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            editText.setTag("nameInfant" + i);
            layout.addView(editText);
            formTags.add("nameInfant" + i);
            viewIdCounter++;

        }

    }

    /*********************
     * submit click listener
     **************************/
    View.OnClickListener submitClickListener = new View.OnClickListener() {
        // Validates every generated field in formTags order, then either shows the first error or
        // posts the gathered pairs. Validation continues after an error, so every invalid field
        // receives setError, but only one message is displayed.
        @Override
        public void onClick(View v) {
            DateFormat dfApi = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            // hiddenCount counts the hidden phone fields met so far. A passenger's ID field comes
            // before its phone field, so when both are hidden they share one value: the first such
            // passenger gets ID prefix A and phone 0000000, and the second gets B and 1111111.
            int hiddenCount = 0;
            boolean adapahError = false;

            /*********************************
             * Start Submitting Data
             ***********************************/

            /********** Prepare JSON Object ****************/
            JSONObject jsonObjectSend = new JSONObject();
            try {
                int totalPenumpang = Integer.parseInt(adultCount) + Integer.parseInt(infantCount);
                jsonObjectSend.put("SIGN", prefs.get("PREF_TOKEN"));
                jsonObjectSend.put("UID", prefs.get("PREF_USERID"));
                // CMD is BOOKING followed by adults plus infants, for example BOOKING3 for 2
                // adults and 1 infant.
                jsonObjectSend.put("CMD", "BOOKING" + totalPenumpang);
                jsonObjectSend.put("SESSION_ID", getIntent().getStringExtra("session_id"));
                jsonObjectSend.put("CUST_NAME", firstName + " " + lastName);
                jsonObjectSend.put("CUST_PHONE", phone);
                jsonObjectSend.put("CUST_EMAIL", email);
            } catch (JSONException j) {
                j.printStackTrace();
            }

            /**********************
             * Start Validating form
             ***************************/
            ArrayList<String> AdultName = new ArrayList<String>();
            ArrayList<String> idCard = new ArrayList<String>();
            ArrayList<String> no_hp = new ArrayList<String>();
            ArrayList<String> Msg = new ArrayList<String>();

            //prepare
            List<NameValuePair> dataPost = new ArrayList<NameValuePair>();

            // The fixed pairs from the search and contact data come first. Per-passenger pairs
            // keyed by each view's tag are appended later in form order.
            dataPost.add(new BasicNameValuePair("token", token));
            dataPost.add(new BasicNameValuePair("d", departureTrain.getOriginCode()));
            dataPost.add(new BasicNameValuePair("a", departureTrain.getDestinationCode()));
            dataPost.add(new BasicNameValuePair("date", departureDate));
            dataPost.add(new BasicNameValuePair("ret_date", returnDate));
            dataPost.add(new BasicNameValuePair("child", childCount));
            dataPost.add(new BasicNameValuePair("adult", adultCount));
            dataPost.add(new BasicNameValuePair("infant", infantCount));
            dataPost.add(new BasicNameValuePair("conSalutation", title));
            dataPost.add(new BasicNameValuePair("conFirstName", firstName));
            dataPost.add(new BasicNameValuePair("conLastName", lastName));
            dataPost.add(new BasicNameValuePair("conPhone", phone));
            dataPost.add(new BasicNameValuePair("conEmailAddress", email));
            dataPost.add(new BasicNameValuePair("train_id", departureTrain.getTrainId()));
            dataPost.add(new BasicNameValuePair("subclass", departureTrain.getSubclass()));

            // The return leg's train and subclass are added only for round trips.
            if (tripType != 0) {
                dataPost.add(new BasicNameValuePair("train_id_ret", returnTrain.getTrainId()));
                dataPost.add(new BasicNameValuePair("subclass_ret", returnTrain.getSubclass()));
            }

            dataPost.add(new BasicNameValuePair("output", "json"));
            // Index i is both the formTags position and the view id, so findViewById(i) returns
            // the view that owns the tag. Tags are tested in branch order, and a tag that contains
            // several of the substrings takes the first branch it matches.
            for (int i = 0; i < formTags.size(); i++) {

                if (formTags.get(i).contains("salutation")) {
                    Spinner spinTitle = (Spinner) findViewById(i);

                    // Position 0 is the prompt entry, so leaving it selected counts as an error.
                    if (spinTitle.getSelectedItemPosition() == 0) {
                        adapahError = true;
                        Msg.add(getString(R.string.pilih_titel));
                    } else {
                        // The local title shadows the field. A label that matches none of the
                        // three localized titles is sent as an empty string.
                        String title = "";
                        if (spinTitle.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.tuan))) {
                            title = "Mr";
                        } else if (spinTitle.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.nyonya))) {
                            title = "Mrs";
                        } else if (spinTitle.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.nona))) {
                            title = "Ms";
                        }
                        dataPost.add(new BasicNameValuePair(formTags.get(i), title));

                    }
                } else if (formTags.get(i).contains("name")) {
                    EditText nameTxt = (EditText) findViewById(i);
                    String nameData = nameTxt.getText().toString();

                    if (TextUtils.isEmpty(nameData)) {
                        nameTxt.setError(getString(R.string.tidak_boleh_kosong));
                        Msg.add("Isi " + nameTxt.getHint().toString());
                        adapahError = true;
                    } else {
                        if (formTags.get(i).toLowerCase().contains("adult")) {
                            // Adult names are compared lowercased with spaces removed, so "Ana
                            // Putri" and "anaputri" count as duplicates. Infant names are not
                            // checked.
                            if (AdultName.contains(nameTxt.getText().toString().toLowerCase().replaceAll(" ", ""))) {
                                nameTxt.setError(getString(R.string.nama_tidak_boleh_sama));
                                Msg.add(getString(R.string.nama_tidak_boleh_sama));
                                adapahError = true;
                            } else {
                                AdultName.add(nameTxt.getText().toString().toLowerCase().replaceAll(" ", ""));
                            }
                        }
                        dataPost.add(new BasicNameValuePair(formTags.get(i), nameData));
                    }
                } else if (formTags.get(i).contains("birthDate")) {
                    EditText txtBirthDate = (EditText) findViewById(i);
                    String birthData = txtBirthDate.getText().toString();
                    if (TextUtils.isEmpty(birthData)) {
                        adapahError = true;
                        txtBirthDate.setError(getString(R.string.tidak_boleh_kosong));
                        Msg.add(txtBirthDate.getHint().toString());
                    } else {
                        try {
                            // Converts dd-MMM-yyyy text to yyyy-MM-dd. If parsing fails, the text
                            // is sent as typed.
                            birthData = dfApi.format(df.parse(birthData));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dataPost.add(new BasicNameValuePair(formTags.get(i), birthData));
                    }
                } else if (formTags.get(i).contains("IdCard")) {
                    EditText idCaradulttxt = (EditText) findViewById(i);
                    String idcardAdultData = idCaradulttxt.getText().toString();
                    // An empty ID number is an error only while the field is visible. A hidden
                    // field goes on to receive a generated value below.
                    if (TextUtils.isEmpty(idcardAdultData) && idCaradulttxt.getVisibility() == View.VISIBLE) {

                        idCaradulttxt.setError(getString(R.string.tidak_boleh_kosong));
                        Msg.add(idCaradulttxt.getHint().toString());
                        adapahError = true;
                    } else {

                        if (idCaradulttxt.getVisibility() == View.VISIBLE) {
                            // Accepts only letters, digits, dots and question marks. An empty
                            // string also matches.
                            if (!idcardAdultData.matches("[a-zA-Z0-9.?]*")) {
                                adapahError = true;
                                idCaradulttxt.setError(getString(R.string.tidak_boleh_mengandung_karakter_spesial));
                                Msg.add(getString(R.string.tidak_boleh_mengandung_karakter_spesial));
                            }

                            if (formTags.get(i).toLowerCase().contains("adult")) {

                                // Adult ID numbers are compared lowercased with spaces removed.
                                // The first occurrence is stored, and later equal ones are errors.
                                if (idCard.contains(idCaradulttxt.getText().toString().toLowerCase().replaceAll(" ", ""))) {
                                    adapahError = true;
                                    idCaradulttxt.setError(getString(R.string.nomor_id_tidak_boleh_sama_dalam_1_pesanan));
                                    Msg.add(getString(R.string.nomor_id_tidak_boleh_sama_dalam_1_pesanan));
                                } else {
                                    idCard.add(idCaradulttxt.getText().toString().toLowerCase().replaceAll(" ", ""));
                                }
                            }
                        } else {
                            // hidden ID field: prefix plus the date typed in the field before it
                            String date = "";
                            try {
                                // Reads the field with the preceding id as dd-MMM-yyyy and
                                // reformats it as ddMMyyyy, giving the prefix letter followed by
                                // eight digits. If parsing fails, date stays empty and only the
                                // prefix is sent.
                                date = compactDateFormat.format(df.parse((((EditText) findViewById(i - 1))).getText().toString()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The prefix is chosen by the current hiddenCount, which the same
                            // passenger's hidden phone field increments later.
                            idcardAdultData = identityAbbs[hiddenCount] + date;

                        }

                        dataPost.add(new BasicNameValuePair(formTags.get(i), idcardAdultData));

                    }

                } else if (formTags.get(i).contains("noHpAdult")) {
                    EditText hpAdulttxt = (EditText) findViewById(i);
                    String phone = hpAdulttxt.getText().toString();
                    boolean add = false;
                    // An empty phone number is an error only while the field is visible.
                    if (TextUtils.isEmpty(phone) && hpAdulttxt.getVisibility() == View.VISIBLE) {
                        hpAdulttxt.setError(getString(R.string.tidak_boleh_kosong));
                        Msg.add(hpAdulttxt.getHint().toString());
                        adapahError = true;
                    } else {
                        if (hpAdulttxt.getVisibility() == View.VISIBLE) {

                            add = false;
                            // A visible number is prefixed with the area code from the spinner at
                            // the preceding id. The combined string is what gets checked for
                            // duplicates and sent, so the same digits under two different area
                            // codes do not clash.
                            phone = ((Session) ((Spinner) findViewById(i - 1)).getSelectedItem()).getAreaCode() + phone;

                            if (formTags.get(i).toLowerCase().contains("adult")) {

                                if (no_hp.contains(phone)) {

                                    adapahError = true;
                                    hpAdulttxt.setError(getString(R.string.no_telp_tidak_boleh_sama_dalam_1_pesanan));
                                    Msg.add(getString(R.string.no_telp_tidak_boleh_sama_dalam_1_pesanan));
                                } else {
                                    no_hp.add(phone);
                                }
                            }


                        } else {
                            // hidden phone field: the hidden index repeated seven times
                            String num = "";
                            // The generated number is hiddenCount written seven times, for example
                            // 2222222 for the third hidden field.
                            for (int m = 0; m < 7; m++) {
                                num = num + hiddenCount;
                            }
                            add = true;

                            phone = num;
                        }

                        // Only a hidden phone field advances hiddenCount.
                        if (add) {
                            hiddenCount++;
                        }

                        dataPost.add(new BasicNameValuePair(formTags.get(i), phone));

                    }
                }

            }


            if (adapahError) {
                DialogHelper h = new DialogHelper(KAAddOrderActivity.this);
                // Shows the message from the earliest failing field in form order.
                h.showMessage(getString(R.string.terjadi_kesalahan), Msg.get(0));
            } else {
                // When isIndotama is true nothing is posted, and the tap has no further effect.
                if (!isIndotama) {
                    new ApiClient2(KAAddOrderActivity.this).postForm(dataPost, new ApiClient2.ApiCallback() {
                        @Override
                        public void onSuccess(String response) {

                            try {
                                // The response is parsed only to confirm it is JSON. Invalid JSON
                                // is caught and printed, and the user stays on this screen.
                                JSONObject object = new JSONObject(response);
                                // Clears the stored ticket token before moving to the order
                                // screen.
                                clearKaiToken();
                                Intent intent = new Intent(KAAddOrderActivity.this, KAOrderActivity.class);
                                intent.putExtra("token", token);
                                // title and phone here are the activity's contact fields, not the
                                // loop's per-passenger locals.
                                intent.putExtra("title", title);
                                intent.putExtra("first_name", firstName);
                                intent.putExtra("last_name", lastName);
                                intent.putExtra("phone", phone);
                                intent.putExtra("email", email);
                                intent.putExtra("history", false);
                                // NEW_TASK together with CLEAR_TASK removes this screen and the
                                // ones beneath it, so Back cannot return to the filled form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            System.out.println(response);
                        }
                    });
                }
            }
        }
    };


    //clear KAI token in shared pref
    void clearKaiToken() {
        // Writes an empty string instead of removing the key.
        prefs.put("PREF_TIKET_KAI_TOKEN", "");
    }

    /*******************************************
     * datepicker  code
     *************************************************/
    public void setSelectedDate(String date) {
        // Called from DatePickerFragment.onDismiss. Setting the text fires any TextWatcher
        // attached to the field, such as dateWatcher.
        activeDateField.setText(date);
    }

    /**
     * Passes the view id, a birth-date title and the field's current text so the dialog can open
     * on that date. activeDateField must already be set, because its text is read here.
     */
    public void showDatePickerDialog(View v) {
        String title = getString(R.string.tanggal_lahir);

        Bundle args = new Bundle();
        args.putInt("view", v.getId());
        args.putString("title", title);
        args.putString("type", "");
        args.putString("tanggal", activeDateField.getText().toString());

        datePicker = new DatePickerFragment();
        datePicker.setArguments(args);
        datePicker.show(KAAddOrderActivity.this.getSupportFragmentManager(), "datePicker");

    }

    /**
     * A dialog that opens on the field's current date and hands the chosen date back on dismissal.
     * It casts its host activity to KAAddOrderActivity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * The chosen date as dd-MMM-yyyy, or null if the dialog closes before any date is set.
         */
        String selDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use current date as default
            System.out.println("dialog");
            Bundle args = getArguments();
            String dateString = args.getString("tanggal");

            DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar calendar = Calendar.getInstance();
            int cYear = calendar.get(Calendar.YEAR),
                cMonth = calendar.get(Calendar.MONTH),
                cDay = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, cYear, cMonth, cDay);

            // A non-empty field moves the dialog to that date. If parsing fails, calday keeps
            // today's date.
            if (!TextUtils.isEmpty(dateString)) {
                Calendar calday = Calendar.getInstance();
                try {
                    calday.setTime(df.parse(dateString));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                datePickerDialog.updateDate(calday.get(Calendar.YEAR), calday.get(Calendar.MONTH), calday.get(Calendar.DAY_OF_MONTH));
            }
            datePickerDialog.setTitle(args.getString("title"));

            return datePickerDialog;
        }

        /**
         * DatePicker months are zero-based, hence month + 1. For example, month 2 and day 5 are
         * written as 3 and 5 in a yyyy-M-d string, which yyyy-MM-dd still parses, and the result
         * is reformatted as dd-MMM-yyyy.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            DateFormat dfApi = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            try {
                selDate = df.format(dfApi.parse(year + "-" + (month + 1) + "-" + day));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The host receives selDate on every dismissal, including cancel.
            super.onDismiss(dialog);
            ((KAAddOrderActivity) getActivity()).setSelectedDate(selDate);
        }
    }

    /**
     * Reacts to text written into the active date field: it checks the resulting age against
     * departure and shows or hides that passenger's adult views.
     */
    TextWatcher dateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String dateString = s.toString();
            // Dismisses the picker first, which requires that showDatePickerDialog has already
            // created it.
            datePicker.dismiss();

            if (!TextUtils.isEmpty(dateString)) {
                //prepare datetime instance
                Calendar calendar = Calendar.getInstance();

                //set selected date into dt
                Calendar dt = Calendar.getInstance();
                //parse date
                try {
                    dt.setTime(displayDateFormat.parse(dateString));

                    //count selected age on that date
                    int selectedAge = calculateAge(dt.get(Calendar.YEAR), dt.get(Calendar.MONTH), dt.get(Calendar.DAY_OF_MONTH));
                    String tag = activeDateField.getTag().toString();

                    // show or hide the three views after the view with the same tag
                    if (tag.toLowerCase().contains("adult")) {
                        if (selectedAge >= 17) {
                            for (int i = 0; i < viewIdCounter; i++) {
                                if (findViewById(i).getTag().toString().equalsIgnoreCase(tag)) {
                                    findViewById(i + 1).setVisibility(View.VISIBLE);
                                    findViewById(i + 2).setVisibility(View.VISIBLE);
                                    findViewById(i + 3).setVisibility(View.VISIBLE);
                                }
                            }
                        } else {

                            for (int i = 0; i < viewIdCounter; i++) {
                                if (findViewById(i).getTag().toString().equalsIgnoreCase(tag)) {
                                    findViewById(i + 1).setVisibility(View.GONE);
                                    findViewById(i + 2).setVisibility(View.GONE);
                                    findViewById(i + 3).setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    System.out.println("Age " + selectedAge + " tag" + tag);
                    // A negative age means the birth date falls after departure. Otherwise adults
                    // must be at least 3, children 2 to 11, and infants under 3. A failing date
                    // shows a toast and reopens the picker on the same field.
                    if (selectedAge >= 0) {
                        if (tag.toLowerCase().contains("adult")) {
                            if (selectedAge < 3) {
                                Toast.makeText(KAAddOrderActivity.this, R.string.penumpang_dewasa_harus_berumur_3tahun_saat_keberangkatan, Toast.LENGTH_LONG).show();
                                showDatePickerDialog(activeDateField);
                            }
                        } else if (tag.toLowerCase().contains("child")) {
                            if (selectedAge < 2 || selectedAge >= 12) {
                                Toast.makeText(KAAddOrderActivity.this, R.string.umur_penumpang_anak, Toast.LENGTH_LONG).show();
                                showDatePickerDialog(activeDateField);
                            }
                        } else {
                            if (tag.toLowerCase().contains("infant")) {

                                if (selectedAge >= 3) {
                                    Toast.makeText(KAAddOrderActivity.this, R.string.penumpang_bayi_harus_berumur_dibawah_3tahun, Toast.LENGTH_LONG).show();
                                    showDatePickerDialog(activeDateField);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(KAAddOrderActivity.this, R.string.maaf_tanggal_sudah_lewat, Toast.LENGTH_LONG).show();
                        showDatePickerDialog(activeDateField);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }
    };

    View.OnClickListener dateFieldClickListener = new View.OnClickListener() {
        // Records the tapped field as activeDateField before opening the picker, because every
        // later date step reads it.
        @Override
        public void onClick(View v) {
            activeDateField = (EditText) v;
            showDatePickerDialog(v);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns completed years between the given birth date and departureDate, with month
     * zero-based as in Calendar. For example, someone born on day 15 of month index 5 who departs
     * on day 14 of that month 17 years later gets 17 - 1 = 16.
     */
    public int calculateAge(int year, int month, int day) {

        GregorianCalendar depDate = new GregorianCalendar();
        try {
            // If departureDate cannot be parsed, depDate keeps the current time, so the age is
            // measured against today.
            depDate.setTime(apiDateFormat.parse(departureDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int departureYear = depDate.get(Calendar.YEAR);
        int departureMonth = depDate.get(Calendar.MONTH);
        int departureDay = depDate.get(Calendar.DAY_OF_MONTH);

        GregorianCalendar birthDate = new GregorianCalendar(year, month, day);
        int age = departureYear - birthDate.get(Calendar.YEAR);


        // One year is subtracted when, in the departure year, departure falls before the birthday.
        if (departureMonth < birthDate.get(Calendar.MONTH) || ((departureMonth == birthDate.get(Calendar.MONTH)) && (departureDay < birthDate.get(Calendar.DAY_OF_MONTH)))) {
            --age;
        }

        return age;
    }
}
