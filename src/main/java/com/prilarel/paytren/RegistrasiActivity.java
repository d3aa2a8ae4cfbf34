/*
 * Runs a partner sign-up form: it checks the fields, asks the server about the serial, shows two
 * terms pages that must be scrolled to the end, confirms, and then registers. The submit click
 * runs validateForm, then validateSerial, whose server reply leads into showTermsDialog. That
 * dialog chain ends in ApiClient.register, and on success it returns to LoginActivity. Shared
 * fields carry state between these steps: skper picks the first terms page, reloval the serial
 * class, pil the partnership label, negar the selected country, and scrolswipe how far the current
 * terms page is from its end. The city picker keeps the region list fetched from the server in
 * datakota and shows a filtered copy in tampung.
 */
package com.prilarel.paytren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.UI.ScrollWebView;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.adapter.CountryAdapter;
import com.prilarel.paytren.adapter.CityAdapter;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.RegionItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrasiActivity extends AppCompatActivity {

    RadioGroup rg_Jeniskemitraan;
    EditText et_serial;
    RadioGroup rg_jeniskelamin;
    EditText et_sponsor;
    CheckBox cb_disclaimer;
    EditText et_nama,et_tempatlahir,et_tgl_lahir,et_kota, et_nohp,et_email, et_identitas;
    Spinner sp_negara;
    Button btn_submit;
    TextView tv_sponsor,tv_noidentitas, tv_kota, tv_infoKemitraan;
    EditText searchBandaraInput;
    ListView bandaraList;

    /**
     * Counts validateSerial calls; validateForm closes the activity once this passes five.
     */
    int i = 0;
    ApiClient apiclien;
    String vicon;
    String slip;
    Context context;
    Intent intent;
    /**
     * Sent as the first argument of register: "1" for serials starting with "2500" or "2550",
     * otherwise "3", set in validateSerial.
     */
    String reloval = "1";
    /**
     * Pixels of terms page left below the visible area; 0 (or the setuju label) lets the positive
     * button move on, and 1000 means no measurement has been taken yet.
     */
    int scrolswipe = 1000;
    /**
     * Asset page shown first in showTermsDialog; the serial prefix in onCreate and the partnership
     * radio group switch it between the skperdana and skpebisnis pages.
     */
    String skper = "file:///android_asset/skperdana.htm";



    String[] nationName;
    DialogHelper dh;
    LinearLayout ll_getserial;
    DateFormat df;
    AlertDialog alert;
    AlertDialog.Builder builder;
    /**
     * Partnership label from the radio group, used only as the first value in the confirmation
     * message.
     */
    String pil = "";
    /**
     * Country name last reported by the spinner listener; validateForm uses it to decide whether
     * the city is required, and a non-Indonesia registration sends it as the city.
     */
    String negar = "";
    /**
     * Full region list from fetchRegions, kept for the life of the activity so later picker opens
     * skip the request.
     */
    ArrayList<RegionItem> datakota = new ArrayList<>();
    /**
     * Rows the picker list currently shows: either all of datakota or the subset matching the
     * search text.
     */
    ArrayList<Airport> tampung = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrasi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        context = this;
        // Dialog and API helpers take this activity, so they exist only after onCreate has run
        // this far.
        dh = new DialogHelper(this);
        apiclien = new ApiClient(this);
        intent = getIntent();
        // Serial and sponsor passed in by the caller; the serial prefills et_serial and drives the
        // prefix check further down.
        vicon = intent.getStringExtra("serial");
        slip  = intent.getStringExtra("sponsor");
        nationName = getResources().getStringArray(R.array.negara);
        df = new SimpleDateFormat("yyyy-MM-dd");




        rg_Jeniskemitraan = (RadioGroup) findViewById(R.id.rg_jenisKemitraan);
        rg_jeniskelamin = (RadioGroup) findViewById(R.id.rg_jenisKelamin);
        et_sponsor  = (EditText) findViewById(R.id.et_sponsor);
        tv_sponsor = (TextView) findViewById(R.id.tv_sponsor);
        tv_noidentitas = (TextView) findViewById(R.id.tv_noidentitas);
        tv_kota = (TextView) findViewById(R.id.tv_kota);
        et_nama = (EditText) findViewById(R.id.et_nama);
        et_tempatlahir = (EditText) findViewById(R.id.et_tempatlahir);
        et_tgl_lahir = (EditText) findViewById(R.id.et_tgl_lahir);
        et_kota = (EditText) findViewById(R.id.et_kota);
        et_nohp = (EditText) findViewById(R.id.et_nohp);
        sp_negara = (Spinner) findViewById(R.id.sp_negara);
        tv_infoKemitraan = (TextView) findViewById(R.id.tv_infoKemitraan);
        et_email = (EditText) findViewById(R.id.et_email);
        et_identitas = (EditText) findViewById(R.id.et_noIdentitas);
        et_serial = (EditText) findViewById(R.id.et_serial);
        cb_disclaimer = (CheckBox) findViewById(R.id.cb_disclaimer);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        et_serial.setText(vicon);

        tv_infoKemitraan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the partnership definition asset page; the OK listener is empty, so the
                // dialog only closes.
                dh.showDialog(context.getString(R.string.fitur_batas),"file:///android_asset/definisi_kemitraan.htm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },"OK");


            }
        });
        ll_getserial = (LinearLayout) findViewById(R.id.ll_getserial);
        ll_getserial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dh.showMessage("",context.getString(R.string.cara_cepat));
            }
        });

        //SPINNER NEGARA
        CountryAdapter adapter = new CountryAdapter(RegistrasiActivity.this, R.layout.list_spinner, nationName);
        sp_negara.setAdapter(adapter);

        // Preselects position 100 of the negara array, so that array needs at least 101 entries.
        sp_negara.setSelection(100);

        //SPINNER LISTENER
        sp_negara.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The city field only shows for Indonesia (any letter case); for other countries
                // the country name later stands in for the city.
                if (sp_negara.getSelectedItem().toString().equalsIgnoreCase("indonesia")){
                    tv_kota.setVisibility(View.VISIBLE);
                    et_kota.setVisibility(View.VISIBLE);

                }else {
                    tv_kota.setVisibility(View.GONE);
                    et_kota.setVisibility(View.GONE);
                }

                // negar is written only here, so validateForm's city rule follows the last
                // selection the spinner reported.
                negar = sp_negara.getSelectedItem().toString();



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //nomor hp: hanya angka, '+' boleh di depan
        et_nohp.addTextChangedListener(new TextWatcher() {

            // Allows a leading '+' and digits after it by dropping the last character when the
            // text breaks the rule; for example "+6a" becomes "+6", and a lone "a" becomes empty.
            public void afterTextChanged(Editable editable) {
                String data = editable.toString();
                if (data.length() < 2) {
                    if (!data.matches("[0-9+]*")) {
                        data = data.substring(0, data.length() - 1);

                    }

                } else {
                    // From two characters on, only the characters after the first are checked, so
                    // the first character was already checked when it was alone.
                    String substring = data.substring(1);
                    if (!substring.matches("[0-9]*")) {
                        data = data.substring(0, data.length() - 1);

                    }

                }
                // The listener is removed around setText, because setText would otherwise fire
                // afterTextChanged again and loop; the cursor is then moved to the end.
                et_nohp.removeTextChangedListener(this);
                et_nohp.setText(data);
                et_nohp.addTextChangedListener(this);
                et_nohp.setSelection(et_nohp.getText().length());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {};
        });


        //pilih kota
        et_kota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new full-screen dialog and points searchBandaraInput and
                // bandaraList at its views; refreshRegionList writes to bandaraList, so these must
                // be set before showRegionPicker runs.
                final Dialog dialog = new Dialog(RegistrasiActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_bandara);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
                dialog.show();
                searchBandaraInput = (EditText) dialog.findViewById(R.id.et_cariBandara);
                searchBandaraInput.addTextChangedListener(searchWatcher);

                bandaraList = (ListView) dialog.findViewById(R.id.lv_bandara);
                bandaraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RegionItem r = (RegionItem) parent.getItemAtPosition(position);
                        // Only level 0 rows fill the city field and close the dialog; rows of any
                        // other level are ignored.
                        switch(r.getLevel()){
                            case 0: //City
                                et_kota.setText(r.getCity());
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                showRegionPicker();

            }
        }); //end get city click

        rg_Jeniskemitraan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The user partner choice hides the identity number (so validateForm skips it) and
                // uses the skperdana terms; any other choice shows it and uses skpebisnis. This
                // overrides the serial-based setting made below.
                if (checkedId == R.id.rb_mitraPengguna) {
                    tv_noidentitas.setVisibility(View.GONE);
                    et_identitas.setVisibility(View.GONE);
                    skper = "file:///android_asset/skperdana.htm";
                    pil= context.getString(R.string.pengguna);

                } else {
                    tv_noidentitas.setVisibility(View.VISIBLE);
                    et_identitas.setVisibility(View.VISIBLE);
                    skper = "file:///android_asset/skpebisnis.htm";
                    pil= context.getString(R.string.pebisnis);
                }
            }
        });

//check serial arahkan untuk mana
      if (!et_serial.getText().toString().startsWith("2500") &&
                !et_serial.getText().toString().startsWith("2550")) {
            tv_noidentitas.setVisibility(View.VISIBLE);
            et_identitas.setVisibility(View.VISIBLE);
            skper = "file:///android_asset/skpebisnis.htm";

        } else {

            tv_noidentitas.setVisibility(View.GONE);
            et_identitas.setVisibility(View.GONE);
            skper = "file:///android_asset/skperdana.htm";

        }

        et_tgl_lahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is written in yyyy-MM-dd, the same pattern as df, and is sent to
                // register as typed.
                dh.showDatePicker(et_tgl_lahir,"yyyy-MM-dd");
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped before validation, so both the form check and the server
                // check see the compact serial.
                et_serial.setText(et_serial.getText().toString().replaceAll(" ",""));
                 // Argument 0 makes the serial required; validateSerial then does the server step
                 // only when every field passed.
                 if (validateForm(0)){
                     validateSerial();
                 }
            }
        });

    }



    /**
     * Sorts the serial by prefix, asks the server about it, and on a usable reply collects the
     * form values and opens the terms dialogs. Each call also counts toward the limit of five that
     * validateForm enforces.
     */
    public void validateSerial(){
        i++;

        //CHEK DULU SERIAL APA jenis nya
        if (et_serial.getText().toString().startsWith("2500")) {
            reloval = "1";

        } else if (et_serial.getText().toString().startsWith("2550")) {
            reloval = "1";


        } else {
            reloval = "3";


        }

        //KONEKSI SERIAL
        apiclien.checkSerial(et_serial.getText().toString(), new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String response) {
                String kota = "";
                // The city is the typed city for Indonesia, otherwise the spinner's country name,
                // matching the field visibility set by the spinner listener.
                if (sp_negara.getSelectedItem().toString().equalsIgnoreCase("Indonesia")){
                    kota = et_kota.getText().toString();
                }else {
                    kota = negar;
                }



                String jeniskelamin;
                // Gender goes out as "1" for rb_laki2 and "2" for anything else, including no
                // choice, though validateForm already requires one.
                if (rg_jeniskelamin.getCheckedRadioButtonId() == R.id.rb_laki2) {
                    jeniskelamin = "1";
                } else {
                    jeniskelamin = "2";
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    String idsponsor = jo.getString("idsponsor");
                    String namasponsor = jo.getString("nama");
                        // A "terpakai" or "pasif" status only shows a message; the user stays on
                        // the form.
                        if (jo.getString("status").equalsIgnoreCase("terpakai")){
                            dh.showMessage(context.getString(R.string.info),context.getString(R.string.serial_terpakai));

                        }else if (jo.getString("status").equalsIgnoreCase("pasif")){
                            dh.showMessage(context.getString(R.string.info),context.getString(R.string.serial_pasif));
                        } else {

                        // With no sponsor id from the server (empty or the text "null") and the
                        // sponsor field still hidden, the field is revealed and the flow stops;
                        // the next submit then reaches the branch below.
                        if ((TextUtils.isEmpty(idsponsor) || idsponsor.equalsIgnoreCase("null")) && et_sponsor.getVisibility() == View.GONE) {


                            et_sponsor.setVisibility(View.VISIBLE);
                            et_sponsor.setError(context.getString(R.string.in_sponsor));
                            tv_sponsor.setVisibility(View.VISIBLE);
                            dh.showMessage("Error", context.getString(R.string.in_sponsor));


                        }  else if ((TextUtils.isEmpty(idsponsor) || idsponsor.equalsIgnoreCase("null")) && et_sponsor.getVisibility() == View.VISIBLE) {

                            // The typed sponsor is used with an empty sponsor name, and
                            // validateForm has already required it to be non-empty while visible.
                            String s = et_sponsor.getText().toString();

                            showTermsDialog(s, "", et_nama.getText().toString()
                                    , jeniskelamin, et_serial.getText().toString().replaceAll(" ",""),
                                    et_email.getText().toString(), et_nohp.getText().toString().replaceAll(" ", "").replaceAll("-", ""), sp_negara.getSelectedItem().toString(), kota, et_tempatlahir.getText().toString(),
                                    et_tgl_lahir.getText().toString(), et_identitas.getText().toString());

                        } else {

                            // The server knows the sponsor, so its id and name go into the terms
                            // flow and the sponsor field is ignored.
                            showTermsDialog(idsponsor, namasponsor, et_nama.getText().toString()
                                    , jeniskelamin, et_serial.getText().toString().replaceAll(" ",""),
                                    et_email.getText().toString(), et_nohp.getText().toString().replaceAll(" ", "").replaceAll("-", ""), sp_negara.getSelectedItem().toString(), kota, et_tempatlahir.getText().toString(),
                                    et_tgl_lahir.getText().toString(), et_identitas.getText().toString());



                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    int dd = 0;
    /**
     * Checks every field, collects one message and one view per failed rule in a fixed order,
     * shows only the first message, and focuses its view. A lanjut of 0 makes the serial required;
     * any other value skips that check. Example: an empty name plus an unticked disclaimer shows
     * the name message and focuses et_nama.
     */
    public boolean validateForm(int lanjut) {//form validation

        // After more than five serial checks the activity finishes, but the checks below still run
        // and their result is returned.
        if (i > 5) {
            finish();
        }

        // Old errors are cleared first, so only the rules that fail in this pass leave a marker on
        // their field.
        et_serial.setError(null);
        et_email.setError(null);
        et_nohp.setError(null);
        et_nama.setError(null);
        et_kota.setError(null);
        et_tgl_lahir.setError(null);
        et_identitas.setError(null);
        et_sponsor.setError(null);
        et_tempatlahir.setError(null);
        //CHECK JIKA LEN != 0
        String kota = et_kota.getText().toString();
        String sponsor = et_sponsor.getText().toString();
        String nama = et_nama.getText().toString();
        String nohp = et_nohp.getText().toString().replaceAll(" ", "");
        String tempat_lahir = et_tempatlahir.getText().toString();
        String tanggallahir = et_tgl_lahir.getText().toString();
        String email = et_email.getText().toString();
        String noidentitas = et_identitas.getText().toString();
        // Uppercasing affects only this emptiness check; the serial actually sent is read again
        // from the field.
        String serial = et_serial.getText().toString().toUpperCase();

        boolean cancel = false;


        //JENIS KEMITRAAN DAN JENIS KELAMIN HARUS DIPILIH
        ArrayList<String> messages = new ArrayList<>();
        ArrayList<View> viewsToFix = new ArrayList<>();
        if (this.rg_Jeniskemitraan.getCheckedRadioButtonId() == -1) {
            cancel = true;
            messages.add(this.context.getString(R.string.pilih_jenismitra));
            viewsToFix.add(this.rg_Jeniskemitraan);

        }
        if (this.rg_jeniskelamin.getCheckedRadioButtonId() == -1) {
            cancel = true;
            messages.add(this.context.getString(R.string.pilih_jenis_kelamin));
            viewsToFix.add(this.rg_jeniskelamin);

        }
        //SPONSOR TIDAK BOLEH KOSONG
        if (TextUtils.isEmpty(sponsor) && et_sponsor.getVisibility() == View.VISIBLE) {
            et_sponsor.setError(this.context.getString(R.string.in_sponsor));
            messages.add(this.context.getString(R.string.in_sponsor));
            viewsToFix.add(et_sponsor);

            cancel = true;

        }

        //NAMA TIDAK BOLEH KOSONG DLL
        if (TextUtils.isEmpty(nama)) {
            et_nama.setError(this.context.getString(R.string.in_nama_calon));
            cancel = true;
            messages.add(this.context.getString(R.string.in_nama_calon));
            viewsToFix.add(et_nama);

        } else if (!nama.matches("[a-zA-Z. ]*")) {
            et_nama.setError(this.context.getString(R.string.namahuruf));
            cancel = true;
            messages.add(this.context.getString(R.string.namahuruf));
            viewsToFix.add(et_nama);
        }

        if (TextUtils.isEmpty(tempat_lahir)){
            et_tempatlahir.setError(this.context.getString(R.string.intempatlahir));
            cancel = true;
            messages.add(this.context.getString(R.string.intempatlahir));
            viewsToFix.add(et_tempatlahir);

        }

        if (TextUtils.isEmpty(tanggallahir)) {
            et_tgl_lahir.setError(this.context.getString(R.string.intanggallahir));
            cancel = true;
            messages.add(this.context.getString(R.string.intanggallahir));
            viewsToFix.add(et_tgl_lahir);

        }

        // Uses negar rather than the spinner directly; the city is needed only when the country is
        // Indonesia (any letter case).
        if (TextUtils.isEmpty(kota) && negar.equalsIgnoreCase("Indonesia")) {
            et_kota.setError(this.context.getString(R.string.inkota));
            cancel = true;
            messages.add(this.context.getString(R.string.inkota));
            viewsToFix.add(et_kota);

        }

        if (TextUtils.isEmpty(nohp)) {  //nohp ngak boleh kosong
            et_nohp.setError(this.context.getString(R.string.innohp));
            cancel = true;
            messages.add(this.context.getString(R.string.innohp));
            viewsToFix.add(et_nohp);

        }

        if (TextUtils.isEmpty(email)) { //email ngak boleh kosong
            et_email.setError(this.context.getString(R.string.inemailmitra));
            cancel = true;
            messages.add(this.context.getString(R.string.inemailmitra));
            viewsToFix.add(et_email);

        }
        // Runs even when the email is empty, so an empty email adds two entries, though only the
        // first is shown.
        if (!email.contains("@")){
            et_email.setError(this.context.getString(R.string.femail));
            cancel = true;
            messages.add(this.context.getString(R.string.femail));
            viewsToFix.add(et_email);

        }

        // The identity number counts only while its field is visible, as set by the serial prefix
        // or the partnership choice.
        if (TextUtils.isEmpty(noidentitas) && et_identitas.getVisibility() == View.VISIBLE) {  //no identitas ngak boleh kosong
            et_identitas.setError(this.context.getString(R.string.inidentitas));
            cancel = true;
            messages.add(this.context.getString(R.string.inidentitas));
            viewsToFix.add(et_identitas);

        }

        if (TextUtils.isEmpty(serial) && lanjut == 0) { //serial ngak boleh kosong
            et_serial.setError(this.context.getString(R.string.inserial));
            cancel = true;
            messages.add(this.context.getString(R.string.inserial));
            viewsToFix.add(et_serial);

        }

        if (!cb_disclaimer.isChecked()) {
            cancel = true;
            messages.add("Centang Disclaimer");
            viewsToFix.add(cb_disclaimer);

        }



        if (cancel) {
            // The lists grow together, so index 0 pairs the first message with its view.
            dh.showMessage(context.getString(R.string.lengkapidata), messages.get(0));
            viewsToFix.get(0).requestFocus();

        }

        return !cancel;
    }

    /**
     * Current terms page view; the second page replaces it, and the scroll and button listeners
     * read this field, so they always measure the page now open.
     */
    ScrollWebView web;

    //alert dialog syarat dan ketentuan
    void showTermsDialog(String sponsor, String nmsponsor, String nm, String lamin, String serial, String email, String nohp,String negara,
                         String kota, String tmpt, String tgl, String noidentitas) {
        // Runs two terms pages in sequence (skper, then kodeetik), each needing the user to reach
        // its end, then a confirmation, then register. dd is 0 while the first page is open and 1
        // once the second page is built.
        et_sponsor.setError(null);
        dd = 0;
        web = new ScrollWebView(this);
        web.loadUrl(skper);
        web.setOnScrollChangedCallback(new ScrollWebView.ScrollListener() {
            @Override
            public void onScrolled(int l, int t) {
                // Remaining distance = scaled content height minus scroll offset minus view
                // height; for example, content 2000 at scale 1.5 gives 3000, and 3000 − 2400 − 600
                // = 0, so the button label becomes setuju.
                int contentHeight = (int) Math.floor(web.getContentHeight() * web.getScale());
                scrolswipe = contentHeight - web.getScrollY() - web.getHeight();
                System.out.println(scrolswipe);
                if (scrolswipe <= 10) {
                    ((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).setText(context.getString(R.string.setuju));

                }

            }
        });



        // Links open inside the same view, and returning true stops the system from handing them
        // to another app.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        builder = new android.app.AlertDialog.Builder(RegistrasiActivity.this);
        builder.setTitle(context.getString(R.string.syaratketentuan));
        builder.setView(web);
        builder.setCancelable(false);
        // A null listener here, with the real one set in onShow, keeps the dialog open on a tap;
        // the button exists only after show, so it can't be set earlier.
        builder.setPositiveButton(context.getString(R.string.lanjutkan), null);
        builder.setNegativeButton(context.getString(R.string.tidak_setuju), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {



                ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button b = ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE);
                        String ss = b.getText().toString();
                        // The tap moves on only when the page end was reached on an earlier tap
                        // (0) or the label already says setuju; otherwise it falls to the scroll
                        // branch at the end.
                        if (scrolswipe == 0 || ss.equalsIgnoreCase(context.getString(R.string.setuju))) {
                            alert.dismiss();
                            if (dd == 0) {
                                // Reset so the 0 from the first page can't let the first tap on
                                // the code-of-ethics page through.
                                scrolswipe = 1000;
                                dd = 1;
                                // From here web, builder and alert point to the second page, so
                                // every listener below works on it.
                                web = new ScrollWebView(RegistrasiActivity.this);
                                web.loadUrl("file:///android_asset/kodeetik.htm");
                                web.setOnScrollChangedCallback(new ScrollWebView.ScrollListener() {

                                    @Override
                                    public void onScrolled(int l, int t) {
                                        int contentHeight = (int) Math.floor(web.getContentHeight() * web.getScale());
                                        scrolswipe = contentHeight - web.getScrollY() - web.getHeight();
                                        System.out.println(scrolswipe);
                                        if (scrolswipe <= 10) {
                                            ((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).setText(context.getString(R.string.setuju));


                                        }

                                    }
                                });

                                web.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        view.loadUrl(url);
                                        return true;
                                    }
                                });
                                builder = new android.app.AlertDialog.Builder(RegistrasiActivity.this);
                                builder.setView(web);
                                builder.setTitle(context.getString(R.string.kode_etik));
                                builder.setCancelable(false);
                                builder.setPositiveButton(context.getString(R.string.lanjutkan), null);
                                builder.setNegativeButton(context.getString(R.string.tidak_setuju), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                alert = builder.create();
                                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE)
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Button b = ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE);
                                                        String ss = b.getText().toString();
                                                        if (scrolswipe == 0 || ss.equalsIgnoreCase(context.getString(R.string.setuju))) {

                                                            alert.dismiss();
                                                            // The format string must take these nine values in
                                                            // this order: label, serial, sponsor id, sponsor
                                                            // name, name, birth date, city, phone, email.
                                                            String msg = String.format(getString(R.string.detail_confirm_pendaftaran),
                                                                    pil, serial, sponsor, nmsponsor, nm, tgl, kota, nohp, email);
                                                            dh.showConfirm(context.getString(R.string.konf_pendaftaran), msg,
                                                                    context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            // The empty second argument is sent as given;
                                                                            // reloval comes from the serial prefix set in
                                                                            // validateSerial.
                                                                            apiclien.register(reloval, "", sponsor, nm, lamin, serial, email, nohp, negara,
                                                                                    kota, tmpt, tgl, noidentitas, new ApiClient.ApiCallback() {
                                                                                        @Override
                                                                                        public void onResponse(String response) {
                                                                                            try {
                                                                                                JSONObject jo = new JSONObject(response);
                                                                                                dh.showDialogWithAction(context.getString(R.string.sukses_daftar),
                                                                                                        jo.getString("info"),"OK", new DialogInterface.OnClickListener() {
                                                                                                            @Override
                                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                                // Clear-top removes the activities above an existing
                                                                                                                // LoginActivity, and finish closes this form.
                                                                                                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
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


                                                        } else {


                                                            // Still short of the end: within 10 pixels the gap
                                                            // is set to 0 and the button relabeled, so the next
                                                            // tap moves on; otherwise the page scrolls by half
                                                            // its height, so a view 800 high moves 400 per tap.
                                                            int contentHeight = (int) Math.floor(web.getContentHeight() * web.getScale());
                                                            scrolswipe = contentHeight - web.getScrollY() - web.getHeight();
                                                            if (scrolswipe <= 10) {
                                                                scrolswipe = 0;
                                                                Button bb = ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE);
                                                                bb.setText(context.getString(R.string.setuju));
                                                            } else {
                                                                web.scrollTo(0, web.getScrollY() + web.getHeight() / 2);

                                                            }
                                                        }
                                                    }
                                                });

                                    }
                                });

                                alert.show();


                            } else {
                                // With dd already 1, this goes straight to the confirmation and
                                // registration, skipping the code-of-ethics page.
                                String msg = String.format(getString(R.string.detail_confirm_pendaftaran),
                                        pil, serial, sponsor, nmsponsor, nm, tgl, kota, nohp, email);
                                dh.showConfirm(context.getString(R.string.konf_pendaftaran), msg,
                                        context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                apiclien.register(reloval, "", sponsor, nm, lamin, serial, email, nohp, negara,
                                                        kota, tmpt, tgl, noidentitas, new ApiClient.ApiCallback() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject jo = new JSONObject(response);
                                                                    // Same success handling as after the second page,
                                                                    // only with the regis_sukses title.
                                                                    dh.showDialogWithAction(context.getString(R.string.regis_sukses),
                                                                            jo.getString("info"),"OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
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
                        } else {


                            // Same nudge as on the second page: a tap near the end unlocks the
                            // button; otherwise it scrolls down half a view height.
                            int contentHeight = (int) Math.floor(web.getContentHeight() * web.getScale());
                            scrolswipe = contentHeight - web.getScrollY() - web.getHeight();
                            if (scrolswipe <= 10) {
                                scrolswipe = 0;
                                Button bb = ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE);
                                bb.setText(context.getString(R.string.setuju));
                            } else {
                                web.scrollTo(0, web.getScrollY() + web.getHeight() / 2);

                            }

                        }
                    }
                });

            }
        });

        // Shows the first page; everything after it happens in the button callbacks.
        alert.show();


    }


    /**
     * Filters the cached regions into tampung on each edit and refreshes the list; an empty query
     * matches every row, since every string contains "".
     */
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String cari = s.toString();
            int txtLength = cari.length();
            tampung.clear();
            for (RegionItem r : datakota) {
                // A row stays only if the query is no longer than its city name and matches the
                // city or province ignoring case; for example, "jawa barat" (10 chars) drops the
                // city "Bogor" (5 chars) even if its province matches.
                if (txtLength <= r.getCity().length() &&
                        (r.getCity().toLowerCase().contains(cari.toString().toLowerCase()) ||
                        r.getProvince().toLowerCase().contains(cari.toString().toLowerCase()))
                        ) {
                    tampung.add(r);
                }
            }
            refreshRegionList();

        }
    };
    /**
     * Fills the picker from the cache when it has entries; otherwise it fetches once and fills
     * both lists from the reply.
     */
    void showRegionPicker() {

        if (datakota.size() > 0) {
            tampung.clear();
            tampung.addAll(datakota);
            refreshRegionList();
        } else {
            //REQUEST KOTA

            apiclien.fetchRegions(new ApiClient.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    datakota.clear();
                    try {
                        // The reply's "info" array holds objects with nama_prov and nama_kabkot,
                        // passed to RegionItem in that order.
                        JSONArray json = new JSONObject(response).getJSONArray("info");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jo = json.getJSONObject(i);
                            RegionItem toAdd = new RegionItem(jo.getString("nama_prov"), jo.getString("nama_kabkot"));
                            datakota.add(toAdd);
                        }
                        tampung.addAll(datakota);
                        refreshRegionList();
                    } catch (JSONException e) {
                        // A parse failure is only printed; entries added before it remain in
                        // datakota, and the list is not refreshed.
                        e.printStackTrace();
                    }
                }
            });

        }


    }
    void refreshRegionList() {
        // Builds a new adapter over tampung each time, so the list reflects the latest filter; it
        // writes to the list of the picker dialog opened last.
        CityAdapter listAdapter = new CityAdapter(context, tampung, R.layout.list_kota);
        bandaraList.setAdapter(listAdapter);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the form without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
