/*
 * Runs the e-wallet screen for the signed-in user and picks which of four panels to show from
 * server replies. onCreate wires every view, then either shows the login prompt or calls
 * checkKycStatus, whose status, balance and customer-state replies choose between the activation
 * panel, the upgrade web page and the three-tab pager. The activation button chains
 * fetchKycStatus, fetchProfile, registerDoku and fetchUpgradeUrl, or shows the data-completion
 * form when the profile is incomplete; submitting that form runs the same chain again. dokuId and
 * imgKtp are filled in by these callbacks and read later by top-up, clipboard copy and getDokuId.
 * The web page's file input goes through DoquWebChromeClient and comes back through
 * onActivityResult with request code 1, and the login screen comes back with request code 300.
 */
package com.prilarel.paytren.Transaksi.Doku;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.CityAdapter;
import com.prilarel.paytren.adapter.CountryAdapter;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.RegionItem;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the login prompt, the activation panel, the completion form, the upgrade WebView and the
 * tabbed wallet pager in one layout, toggling their visibility; it also implements the listener
 * interfaces of the three fragments that DoquPagerAdapter puts in the pager.
 */
public class DoquMainActivity extends AppCompatActivity implements DokuActivityListFragment.AktifitasListener, DokuTokenFragment.TokenListener, DokuTransferFragment.TransferListener {


    /**
     * Assigned in onCreate before any listener or callback is created, so every anonymous class
     * below can use it for strings, dialogs and toasts.
     */
    Context context;

    LinearLayout llLogin;
    Button btnAktifasi;
    Button btnLengkapi;
    Button btnHome;
    TextView tvSaldo;
    EditText etTopup;
    TextView tvDokuId;

    RelativeLayout rlMain;

    //Layout Aktifasi
    LinearLayout llAktifasi;
    //Layout Lengkapi Data
    EditText etNama;
    /**
     * The completion-form fields are filled from the fetched profile; a field whose profile value
     * is missing is set VISIBLE so the user can enter it.
     */
    EditText etEmail;
    EditText etHp;
    EditText etTmpLahir;
    EditText etTglLahir;
    EditText etAlamat;
    EditText etPekerjaan;
    EditText etKota;
    EditText etKodePos;
    EditText etPendidikan;

    /**
     * Container of the completion form; it is GONE until the profile check finds a missing field,
     * and is hidden again after a successful registration.
     */
    ScrollView scrollLengkapi;

    Spinner spinnerNegara;
    /**
     * Loaded from a string-array resource; a spinner position is an index into this array, so
     * profile matching and selection both use array indexes.
     */
    String[] negaraItems;
    ArrayAdapter<String> adapterNegara;

    Spinner spinnerPendidikan;
    /**
     * Position 0 of this array is treated as 'nothing chosen': the form refuses to submit while
     * the spinner sits on it.
     */
    String[] pendidikanItems;
    ArrayAdapter<String> adapterPendidikan;

    /**
     * Gets its adapter only when the customer-state check lands in the verified branch; before
     * that it has no pages.
     */
    ViewPager viewPager;

    TabLayout tabLayout;
    /**
     * llDokuMain holds the pager and balance, llWebview holds the upgrade page; exactly one of
     * them is set VISIBLE by each status reply.
     */
    LinearLayout llDokuMain;
    RelativeLayout llWebview;


    //WebView
    private WebView webView;
    /**
     * Single-Uri chooser callback; onActivityResult delivers to it and then clears it.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback from the WebView file input; set by DoquWebChromeClient.onShowFileChooser
     * and answered, then cleared, in onActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallbackArray;
    /**
     * Holds "file:" plus the absolute path of the temp image created for the camera;
     * onActivityResult falls back to it when the result intent carries no data URI.
     */
    private String photoPath;
    private final static String TAG = DoquMainActivity.class.getSimpleName();
    /**
     * Indexed directly by the DatePicker month, which runs from 0, so month 0 gives "Jan" and 11
     * gives "Dec".
     */
    private String[] monthNames ={"Jan","Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Returned by onActivityResult for the single-Uri callback when the result intent is null.
     */
    private Uri cameraUri = null;

    //Dialog
    DialogHelper dialogHelper;

    /**
     * Both are re-bound each time the city dialog is opened, because each open inflates a new
     * dialog; refreshCityList writes into whichever list is current.
     */
    EditText etCariBandara;
    ListView lvBandara;

    /**
     * Cache of every region from fetchProvinces; loadProvinces only calls the server while it is
     * empty.
     */
    ArrayList<RegionItem> provinces = new ArrayList<>();
    /**
     * The rows currently shown in the city list; searchWatcher and loadProvinces refill it from
     * provinces. Adding RegionItem objects to this list compiles only because RegionItem is
     * assignable to Airport.
     */
    ArrayList<Airport> filteredCities = new ArrayList<>();

    /**
     * Checking the toggle shows the top-up panel, unchecking hides it again.
     */
    ToggleButton toggleTopup;
    RelativeLayout rlTopup;

    /**
     * All server calls go through this client and answer through ApiCallback.onResponse with the
     * raw response text, which each caller parses as JSON.
     */
    ApiClient apiClient;

    /**
     * Read for the keys PREF_LOGIN, which picks the login or main panel, and PREF_LEVEL, which
     * gates activation.
     */
    PrefsManager prefManager;

    /**
     * Taken from the fetchKycStatus reply before registration so registerDoku can send it along
     * with the profile fields.
     */
    String imgKtp;

    /**
     * The wallet account id; null until checkKycStatus or a successful registration stores it, and
     * used by balance, customer state, upgrade URL, top-up and the clipboard copy.
     */
    String dokuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, and setSupportActionBar before
        // getSupportActionBar, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doqu_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the Up arrow; pressing it reaches onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        apiClient = new ApiClient(context);
        prefManager = new PrefsManager(context);
        dialogHelper = new DialogHelper(context);
        context = this;

        llLogin = (LinearLayout)findViewById(R.id.ll_login);
        // Opens login with request code 300; onActivityResult restarts this activity for that code
        // so the PREF_LOGIN check at the end of onCreate runs again.
        llLogin.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, LoginActivity.class), 300);
            }
        });

        rlMain = (RelativeLayout)findViewById(R.id.rl_main);
        negaraItems = getResources().getStringArray(R.array.negara);
        // CountryAdapter and the plain ArrayAdapter both use list_spinner rows over the resource
        // arrays, so spinner positions line up with array indexes.
        adapterNegara = new CountryAdapter(context, R.layout.list_spinner, negaraItems);

        pendidikanItems = getResources().getStringArray(R.array.array_pendidikan);
        adapterPendidikan = new ArrayAdapter<String>(context, R.layout.list_spinner, pendidikanItems);

        // Keeps the soft keyboard closed when the screen opens even though the form has editable
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.avatar_off);

        webView = (WebView)findViewById(R.id.wv_upgradedoku2);
        // Dropping the WebView cache here and after each page load, together with the no-cache
        // headers used when loading, makes the upgrade page come from the server each time.
        webView.clearCache(true);

        toggleTopup = (ToggleButton)findViewById(R.id.tb_topup);
        rlTopup = (RelativeLayout)findViewById(R.id.rl_topup);

        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        // Tab order must match DoquPagerAdapter.getItem: 0 activity list, 1 transfer, 2 token.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.aktifitas));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.transfer));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.get_token));
        // Fill gravity
        tabLayout.setTabGravity(0);

        tvDokuId = (TextView)findViewById(R.id.tv_doquid);
        // Long-pressing the id copies dokuId; before the status reply arrives it is still null.
        // Returning false leaves the long click unconsumed.
        tvDokuId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppUtils.copyToClipboard(context, dokuId);
                return false;
            }
        });

        tvSaldo = (TextView)findViewById(R.id.tv_saldo_doqu);
        etTopup = (EditText)findViewById(R.id.editText13);
        // Reformats the top-up amount as thousands groups with dots and caps it at 5,000,000.
        etTopup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field is left alone, so clearing the box does not trigger a parse.
                if (s.length() > 0) {
                    // Dots from the previous formatting are stripped before parsing; for example
                    // "12.3456" becomes "123456" and is shown again as "123.456".
                    String nominal = s.toString().replaceAll("\\.", "");
                    // The German number format groups thousands with ".", which is the separator
                    // stripped above and in topup.
                    DecimalFormat cf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
                    String dueString;

                    // Example: typing up to "6.000.000" parses as 6000000, which is above the cap,
                    // so the text becomes "5.000.000" and a toast tells the user the maximum.
                    if (Integer.parseInt(nominal) > 5000000) {
                        dueString = cf.format(5000000);
                        Toast.makeText(context, context.getString(R.string.maxtopup) + dueString + ",-", Toast.LENGTH_LONG).show();
                    } else {
                        dueString = cf.format(Integer.parseInt(nominal));
                    }

                    // The watcher is removed while the text is replaced, otherwise setText would
                    // call afterTextChanged again and loop.
                    etTopup.removeTextChangedListener(this);
                    etTopup.setText(dueString);
                    etTopup.addTextChangedListener(this);
                    // Puts the cursor after the last character, because setText would otherwise
                    // leave it at the start of the reformatted text.
                    etTopup.setSelection(etTopup.getText().length());
                }
            }
        });

        btnAktifasi = (Button)findViewById(R.id.btn_aktifasi);
        btnLengkapi = (Button)findViewById(R.id.btn_lengkapi);
        btnHome = (Button)findViewById(R.id.btn_home);
        // Restarts the activity with its own intent, which reruns onCreate and with it the whole
        // status check.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(getIntent());
                finish();
            }
        });

        llAktifasi = (LinearLayout)findViewById(R.id.ll_aktifasi);
        llDokuMain = (LinearLayout)findViewById(R.id.ll_doqu_main);
        llWebview = (RelativeLayout)findViewById(R.id.ll_webview);
        scrollLengkapi = (ScrollView)findViewById(R.id.ll_lengkapi);

        // All four panels start hidden; the status replies decide which one appears.
        llAktifasi.setVisibility(View.GONE);
        llDokuMain.setVisibility(View.GONE);
        llWebview.setVisibility(View.GONE);
        scrollLengkapi.setVisibility(View.GONE);

        etNama = (EditText)findViewById(R.id.etd_nama);
        etEmail = (EditText)findViewById(R.id.etd_email);
        etHp = (EditText)findViewById(R.id.etd_hp);
        etTmpLahir = (EditText)findViewById(R.id.etd_tmplahir);
        etAlamat = (EditText)findViewById(R.id.etd_alamat);
        spinnerNegara = (Spinner)findViewById(R.id.etd_negara);
        spinnerNegara.setAdapter(adapterNegara);
        spinnerPendidikan = (Spinner)findViewById(R.id.etd_pendidikans);
        spinnerPendidikan.setAdapter(adapterPendidikan);
        etPekerjaan = (EditText)findViewById(R.id.etd_pekerjaan);
        etKota = (EditText)findViewById(R.id.etd_kota);
        etKodePos = (EditText)findViewById(R.id.etd_kodepos);
        etPendidikan = (EditText)findViewById(R.id.etd_pendidikan);
        etTglLahir = (EditText)findViewById(R.id.etd_tgllahir);
        // Tapping the birth date opens the helper's picker, which writes the date as yyyy-MM-dd,
        // the same shape as the profile's tanggallahir value.
        etTglLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showDatePicker(etTglLahir, "yyyy-MM-dd");
            }
        });

        viewPager = (ViewPager)findViewById(R.id.vp_doku);

        // The panel visibility simply follows the toggle state.
        toggleTopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rlTopup.setVisibility(View.VISIBLE);
                } else {
                    rlTopup.setVisibility(View.GONE);
                }
            }
        });

        btnAktifasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Users whose stored level is below 2 only get the activation-required dialog and
                // no server call is made.
                if (prefManager.getInt("PREF_LEVEL") < 2){
                    dialogHelper.showActivationRequired();
                } else {
                    apiClient.fetchKycStatus(new ApiClient.ApiCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject result = new JSONObject(response);

                                Boolean info = false;
                                String message = "";
                                // Read before the approve check so that both the immediate
                                // registration path and the form path can send it.
                                imgKtp = result.getString("imgktp");

                                // approve is compared as the string "3" first; for any other value
                                // it is read as an int: 2 gives the prosesktp message, anything
                                // else the errinfoktp message, and only "3" continues to the
                                // profile. For example approve 2 shows prosesktp and stops.
                                if (!result.getString("approve").equalsIgnoreCase("3")) {
                                    if (result.getInt("approve") == 2) {
                                        message = context.getString(R.string.prosesktp);
                                        info = true;
                                    } else {
                                        message = context.getString(R.string.errinfoktp);
                                        info = true;
                                    }
                                }

                                if (info) {
                                    System.out.println(message);
                                    // Pressing the dialog button ends this screen with RESULT_OK
                                    // and an extra result of 0.
                                    dialogHelper.showDialog(context.getString(R.string.infoktp), message, context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", 0);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    //Fetch Profile
                                    apiClient.fetchProfile(new ApiClient.ApiCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                // Registration only starts when every needed profile
                                                // field is set: none may be the text "null" (what
                                                // org.json's getString returns for a JSON null) or
                                                // blank, the birth date may not be "0000-00-00" and
                                                // the education value may not be "0".
                                                JSONObject jo = new JSONObject(response).getJSONObject("profile");
                                                if (!jo.getString("tempatlahir").equalsIgnoreCase("null")
                                                        && !jo.getString("tempatlahir").trim().equalsIgnoreCase("")
                                                        && !jo.getString("tanggallahir").equalsIgnoreCase("null")
                                                        && !jo.getString("tanggallahir").equalsIgnoreCase("")
                                                        && !jo.getString("tanggallahir").equalsIgnoreCase("0000-00-00")
                                                        && !jo.getString("alamat").equalsIgnoreCase("null")
                                                        && !jo.getString("alamat").trim().equalsIgnoreCase("")
                                                        && !jo.getString("kota").equalsIgnoreCase("null")
                                                        && !jo.getString("kota").trim().equalsIgnoreCase("")
                                                        && !jo.getString("kodepos").equalsIgnoreCase("null")
                                                        && !jo.getString("kodepos").trim().equalsIgnoreCase("")
                                                        && !jo.getString("pekerjaan").equalsIgnoreCase("null")
                                                        && !jo.getString("pekerjaan").trim().equalsIgnoreCase("")
                                                        && !jo.getString("pndk").equalsIgnoreCase("null")
                                                        && !jo.getString("pndk").trim().equalsIgnoreCase("")
                                                        && !jo.getString("pndk").trim().equalsIgnoreCase("0")
                                                        && !jo.getString("negara").equalsIgnoreCase("null")
                                                        && !jo.getString("negara").trim().equalsIgnoreCase("")){

                                                    //Register
                                                    apiClient.registerDoku(jo.getString("userid"), jo.getString("nama"), jo.getString("email"), jo.getString("hpagen"), jo.getString("tempatlahir"), jo.getString("tanggallahir"),
                                                    jo.getString("alamat"), jo.getString("kota"),  jo.getString("kodepos"), jo.getString("sex"), jo.getString("pekerjaan"), imgKtp, jo.getString("pndk"),jo.getString("negara"),
                                                    jo.getString("ktp"), new ApiClient.ApiCallback() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            try{
                                                                String thisMessage = "";
                                                                JSONObject result = new JSONObject(response);
                                                                // Reply "0000" stores the new dokuId and switches to
                                                                // the web panel; "0001" sets the gagalregemail
                                                                // message; any other code shows the dialog with an
                                                                // empty message.
                                                                if (result.getString("rescode").equalsIgnoreCase("0000")) {
                                                                    thisMessage = context.getString(R.string.pendaftaransukses);
                                                                    dokuId = result.getString("dokuId");

                                                                    llAktifasi.setVisibility(View.GONE);
                                                                    scrollLengkapi.setVisibility(View.GONE);
                                                                    llWebview.setVisibility(View.VISIBLE);

                                                                    // The upgrade URL is requested with the id that
                                                                    // registration has just returned, so this call has
                                                                    // to wait for that reply.
                                                                    apiClient.fetchUpgradeUrl(dokuId, new ApiClient.ApiCallback() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            try{
                                                                                JSONObject result = new JSONObject(response);
                                                                                if (result.getString("rescode").equalsIgnoreCase("0000")){
                                                                                    // JavaScript and file access are switched on for the
                                                                                    // upgrade page, which uses DoquWebChromeClient for
                                                                                    // its file input.
                                                                                    final WebSettings webSettings = webView.getSettings();
                                                                                    webSettings.setJavaScriptEnabled(true);
                                                                                    webSettings.setLoadWithOverviewMode(true);
                                                                                    webSettings.setAllowFileAccess(true);

                                                                                    // A fully transparent colour lets the panel behind
                                                                                    // show through the WebView.
                                                                                    webView.setBackgroundColor(0x00000000);
                                                                                    webView.setWebViewClient(new DoquWebViewClient());
                                                                                    webView.setWebChromeClient(new DoquWebChromeClient());

                                                                                    // Hardware layer on KitKat and up, software layer on older versions
                                                                                    if (Build.VERSION.SDK_INT >= 19) {
                                                                                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                                                                    }
                                                                                    else if(Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19) {
                                                                                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                                                                    }

                                                                                    // These headers ask the server and any cache in
                                                                                    // between to return a fresh copy of the page.
                                                                                    Map<String,String> extraHeaders = new HashMap<String, String>(2);
                                                                                    extraHeaders.put("Pragma", "no-cache");
                                                                                    extraHeaders.put("Cache-Control", "no-cache");
                                                                                    webView.loadUrl(result.getString("urlUpgrade"), extraHeaders);

                                                                                }
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });

                                                                } else if (result.getString("rescode").equalsIgnoreCase("0001")){
                                                                    thisMessage = context.getString(R.string.gagalregemail);
                                                                }
                                                                // Shown after every registration reply whatever the
                                                                // code; its button only closes the dialog.
                                                                dialogHelper.showDialog(context.getString(R.string.infoaktifasi), thisMessage, context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {

                                                                    }
                                                                });

                                                            } catch (JSONException e){
                                                                e.printStackTrace();
                                                            }


                                                        }
                                                    });
                                                } else {
                                                    // The profile is incomplete, so the form replaces
                                                    // the activation panel and each field that already
                                                    // has a value is prefilled.
                                                    scrollLengkapi.setVisibility(View.VISIBLE);
                                                    llAktifasi.setVisibility(View.GONE);

                                                    // Each field follows the same rule as the check
                                                    // above: a real value is copied in, otherwise the
                                                    // field is made visible for entry.
                                                    if (!jo.getString("tempatlahir").equalsIgnoreCase("null") && !jo.getString("tempatlahir").trim().equalsIgnoreCase("")){
                                                        etTmpLahir.setText(jo.getString("tempatlahir"));
                                                    } else {
                                                        etTmpLahir.setVisibility(View.VISIBLE);
                                                    }

                                                    if (!jo.getString("tanggallahir").equalsIgnoreCase("null") && !jo.getString("tanggallahir").trim().equalsIgnoreCase("") && !jo.getString("tanggallahir").equalsIgnoreCase("0000-00-00")){
                                                        etTglLahir.setText(jo.getString("tanggallahir"));
                                                    } else {
                                                        etTglLahir.setVisibility(View.VISIBLE);
                                                    }

                                                    if (!jo.getString("alamat").equalsIgnoreCase("null") && !jo.getString("alamat").trim().equalsIgnoreCase("")){
                                                        etAlamat.setText(jo.getString("alamat"));
                                                    } else {
                                                        etAlamat.setVisibility(View.VISIBLE);
                                                    }

                                                    if (!jo.getString("kota").equalsIgnoreCase("null") && !jo.getString("kota").trim().equalsIgnoreCase("")){
                                                        etKota.setText(jo.getString("kota"));
                                                    } else {
                                                        etKota.setVisibility(View.VISIBLE);
                                                    }

                                                    if (!jo.getString("kodepos").equalsIgnoreCase("null") && !jo.getString("kodepos").trim().equalsIgnoreCase("")){
                                                        etKodePos.setText(jo.getString("kodepos"));
                                                    } else {
                                                        etKodePos.setVisibility(View.VISIBLE);
                                                    }

                                                    if (!jo.getString("pekerjaan").equalsIgnoreCase("null") && !jo.getString("pekerjaan").trim().equalsIgnoreCase("")){
                                                        etPekerjaan.setText(jo.getString("pekerjaan"));
                                                    } else {
                                                        etPekerjaan.setVisibility(View.VISIBLE);
                                                    }

                                                    if (!jo.getString("pndk").equalsIgnoreCase("null") && !jo.getString("pndk").trim().equalsIgnoreCase("") && !jo.getString("pndk").trim().equalsIgnoreCase("0")){
                                                        // Scans the whole array and keeps the last index
                                                        // whose text equals pndk ignoring case; with no
                                                        // match i stays 0, the unchosen entry.
                                                        int i = 0;
                                                        for (int index = 0; index < pendidikanItems.length; index++){
                                                            if (pendidikanItems[index].equalsIgnoreCase(jo.getString("pndk")))
                                                                i = index;
                                                        }

                                                        // Index 0 means the profile value was not found in
                                                        // the list, so the spinner is shown for the user to
                                                        // pick.
                                                        if (i == 0){
                                                            spinnerPendidikan.setVisibility(View.VISIBLE);
                                                        }

                                                        spinnerPendidikan.setSelection(i);
                                                    } else {
                                                        spinnerPendidikan.setVisibility(View.VISIBLE);
                                                    }

                                                    if (!jo.getString("negara").equalsIgnoreCase("null") && !jo.getString("negara").trim().equalsIgnoreCase("")){
                                                        // Same matching as for education; a country not in
                                                        // the list leaves the spinner on position 0 without
                                                        // changing its visibility.
                                                        int i = 0;
                                                        for (int index = 0; index < negaraItems.length; index++){
                                                            if (negaraItems[index].equalsIgnoreCase(jo.getString("negara")))
                                                                i = index;
                                                        }
                                                        spinnerNegara.setSelection(i);
                                                    } else {
                                                        spinnerNegara.setVisibility(View.VISIBLE);
                                                    }



                                                    // Tapping the city field opens a full-screen search
                                                    // dialog; picking a row writes its city into the
                                                    // field.
                                                    etKota.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            final Dialog dialog = new Dialog(context);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_bandara);
                                                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                            dialog.show();
                                                            // The watcher is attached to the new dialog's search
                                                            // box; searchWatcher filters provinces into
                                                            // filteredCities.
                                                            etCariBandara = (EditText)dialog.findViewById(R.id.et_cariBandara);
                                                            etCariBandara.addTextChangedListener(searchWatcher);

                                                            lvBandara = (ListView)dialog.findViewById(R.id.lv_bandara);
                                                            lvBandara.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                @Override
                                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                    Airport region = (Airport)parent.getItemAtPosition(position);
                                                                    // Only rows of type 0 are accepted; a row of any
                                                                    // other type leaves the dialog open.
                                                                    if (region.getType() == 0){
                                                                        etKota.setText(region.getCity());
                                                                        dialog.dismiss();
                                                                    }
                                                                }
                                                            });

                                                            // Called after lvBandara is bound, because
                                                            // refreshCityList sets the adapter on that list.
                                                            loadProvinces();
                                                        }
                                                    });

                                                    // Validates the form and submits it; every check
                                                    // runs, so all empty fields get their errors at
                                                    // once.
                                                    btnLengkapi.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            boolean batal = false;

                                                            // Errors from a previous attempt are cleared first
                                                            // so only the current problems are shown.
                                                            etTmpLahir.setError(null);
                                                            etTglLahir.setError(null);
                                                            etAlamat.setError(null);
                                                            etKota.setError(null);
                                                            etKodePos.setError(null);
                                                            etPekerjaan.setError(null);
                                                            etPendidikan.setError(null);

                                                            // Each failing check requests focus, so focus ends
                                                            // on the last failing field in check order; for
                                                            // example with address and job both empty, focus
                                                            // ends on job.
                                                            if (etAlamat.getText().toString().equalsIgnoreCase("")){
                                                                etAlamat.setError(context.getString(R.string.pilihkota));
                                                                etAlamat.requestFocus();
                                                                batal = true;
                                                            }

                                                            if (etTmpLahir.getText().toString().equalsIgnoreCase("")){
                                                                etTmpLahir.setError(context.getString(R.string.intempatlahir));
                                                                etTmpLahir.requestFocus();
                                                                batal = true;
                                                            }

                                                            if (etTglLahir.getText().toString().equalsIgnoreCase("")){
                                                                etTglLahir.setError(context.getString(R.string.intanggallahir));
                                                                etTglLahir.requestFocus();
                                                                batal = true;
                                                            }

                                                                if (etKota.getText().toString().equalsIgnoreCase("")){
                                                                    etKota.setError(context.getString(R.string.inkota));
                                                                    etKota.requestFocus();
                                                                    batal = true;
                                                                }

                                                                if (etKodePos.getText().toString().equalsIgnoreCase("")){
                                                                    etKodePos.setError(context.getString(R.string.inkodepos));
                                                                    etKodePos.requestFocus();
                                                                    batal = true;
                                                                }

                                                                if (etPekerjaan.getText().toString().equalsIgnoreCase("")){
                                                                    etPekerjaan.setError(context.getString(R.string.inpekerjaan));
                                                                    etPekerjaan.requestFocus();
                                                                    batal = true;
                                                                }

                                                                // Position 0 is the unchosen education entry; this
                                                                // check shows a message dialog instead of a field
                                                                // error.
                                                                if (spinnerPendidikan.getSelectedItemPosition() == 0){
                                                                    dialogHelper.showMessage(context.getString(R.string.info), context.getString(R.string.pendterakhir));
                                                                    batal = true;
                                                                }

                                                            if (!batal){
                                                                //API Call Submit Data
                                                                apiClient.submitData(etTmpLahir.getText().toString(), etTglLahir.getText().toString(), "", etAlamat.getText().toString(), etKota.getText().toString(),
                                                                        etKodePos.getText().toString(), etPekerjaan.getText().toString(), Integer.toString(spinnerPendidikan.getSelectedItemPosition()), spinnerNegara.getSelectedItem().toString(), new ApiClient.ApiCallback() {
                                                                            @Override
                                                                            public void onResponse(String response) {
                                                                                try {
                                                                                    JSONObject result = new JSONObject(response);
                                                                                    // On "0000" the saved data is followed by a fresh
                                                                                    // KYC check; any other code shows the server's info
                                                                                    // text and the dialog button finishes the activity.
                                                                                    if (result.getString("rescode").equalsIgnoreCase("0000")){
                                                                                        apiClient.fetchKycStatus(new ApiClient.ApiCallback() {
                                                                                            @Override
                                                                                            public void onResponse(String response) {
                                                                                                try {
                                                                                                    JSONObject result = new JSONObject(response);

                                                                                                    Boolean info = false;
                                                                                                    String message = "";
                                                                                                    // Read again because this is a fresh KYC reply; the
                                                                                                    // approve handling below matches the one in the
                                                                                                    // activation button.
                                                                                                    imgKtp = result.getString("imgktp");

                                                                                                    if (!result.getString("approve").equalsIgnoreCase("3")) {
                                                                                                        if (result.getInt("approve") == 2) {
                                                                                                            message = context.getString(R.string.prosesktp);
                                                                                                            info = true;
                                                                                                        } else {
                                                                                                            message = context.getString(R.string.errinfoktp);
                                                                                                            info = true;
                                                                                                        }
                                                                                                    }

                                                                                                    if (info) {
                                                                                                        System.out.println(message);
                                                                                                        dialogHelper.showDialog(context.getString(R.string.infoktp), message, context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                                                                            @Override
                                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                                Intent intent = new Intent();
                                                                                                                intent.putExtra("result", 0);
                                                                                                                setResult(RESULT_OK, intent);
                                                                                                                finish();
                                                                                                            }
                                                                                                        });
                                                                                                    } else {
                                                                                                        System.out.println(imgKtp);
                                                                                                        //Fetch Profile
                                                                                                        apiClient.fetchProfile(new ApiClient.ApiCallback() {
                                                                                                            @Override
                                                                                                            public void onResponse(String response) {
                                                                                                                try {
                                                                                                                    // Unlike the first path, the profile is not checked
                                                                                                                    // for completeness here, since the form has just
                                                                                                                    // been saved; registration starts directly.
                                                                                                                    JSONObject jo = new JSONObject(response).getJSONObject("profile");
                                                                                                                    System.out.println("Profile Negara " + jo.getString("negara"));
                                                                                                                    //Register
                                                                                                                    apiClient.registerDoku(jo.getString("userid"), jo.getString("nama"), jo.getString("email"), jo.getString("hpagen"), jo.getString("tempatlahir"), jo.getString("tanggallahir"),
                                                                                                                            jo.getString("alamat"), jo.getString("kota"), jo.getString("kodepos"), jo.getString("sex"), jo.getString("pekerjaan"), imgKtp, jo.getString("pndk"), jo.getString("negara"),
                                                                                                                            jo.getString("ktp"), new ApiClient.ApiCallback() {
                                                                                                                                @Override
                                                                                                                                public void onResponse(String response) {
                                                                                                                                    try{
                                                                                                                                        String thisMessage = "";
                                                                                                                                        JSONObject result = new JSONObject(response);
                                                                                                                                        // Same reply handling as the first registration
                                                                                                                                        // path: "0000" stores dokuId, hides the form and
                                                                                                                                        // loads the upgrade page.
                                                                                                                                        if (result.getString("rescode").equalsIgnoreCase("0000")) {
                                                                                                                                            thisMessage = context.getString(R.string.pendaftaransukses);
                                                                                                                                            dokuId = result.getString("dokuId");

                                                                                                                                            llAktifasi.setVisibility(View.GONE);
                                                                                                                                            scrollLengkapi.setVisibility(View.GONE);
                                                                                                                                            llWebview.setVisibility(View.VISIBLE);

                                                                                                                                            apiClient.fetchUpgradeUrl(dokuId, new ApiClient.ApiCallback() {
                                                                                                                                                @Override
                                                                                                                                                public void onResponse(String response) {
                                                                                                                                                    try{
                                                                                                                                                        JSONObject result = new JSONObject(response);
                                                                                                                                                        if (result.getString("rescode").equalsIgnoreCase("0000")){
                                                                                                                                                            final WebSettings webSettings = webView.getSettings();
                                                                                                                                                            webSettings.setJavaScriptEnabled(true);
                                                                                                                                                            webSettings.setLoadWithOverviewMode(true);
                                                                                                                                                            webSettings.setAllowFileAccess(true);

                                                                                                                                                            webView.setBackgroundColor(0x00000000);
                                                                                                                                                            webView.setWebViewClient(new DoquWebViewClient());
                                                                                                                                                            webView.setWebChromeClient(new DoquWebChromeClient());

                                                                                                                                                            // Hardware layer on KitKat and up, software layer on older versions
                                                                                                                                                            if (Build.VERSION.SDK_INT >= 19) {
                                                                                                                                                                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                                                                                                                                            }
                                                                                                                                                            else if(Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19) {
                                                                                                                                                                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                                                                                                                                            }

                                                                                                                                                            Map<String,String> extraHeaders = new HashMap<String, String>(2);
                                                                                                                                                            extraHeaders.put("Pragma", "no-cache");
                                                                                                                                                            extraHeaders.put("Cache-Control", "no-cache");
                                                                                                                                                            webView.loadUrl(result.getString("urlUpgrade"), extraHeaders);

                                                                                                                                                        }
                                                                                                                                                    } catch (JSONException e) {
                                                                                                                                                        e.printStackTrace();
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            });

                                                                                                                                        } else if (result.getString("rescode").equalsIgnoreCase("0001")){
                                                                                                                                            thisMessage = context.getString(R.string.gagalregemail);
                                                                                                                                        }
                                                                                                                                        dialogHelper.showDialog(context.getString(R.string.infoaktifasi), thisMessage, context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                                                                                                            @Override
                                                                                                                                            public void onClick(DialogInterface dialog, int which) {

                                                                                                                                            }
                                                                                                                                        });

                                                                                                                                    } catch (JSONException e){
                                                                                                                                        e.printStackTrace();
                                                                                                                                    }


                                                                                                                                }
                                                                                                                            });
                                                                                                                } catch (JSONException e) {
                                                                                                                    e.printStackTrace();
                                                                                                                }
                                                                                                            }
                                                                                                        });
                                                                                                    }
                                                                                                } catch (JSONException e) {
                                                                                                    e.printStackTrace();
                                                                                                }
                                                                                            }
                                                                                        });
                                                                                    } else {
                                                                                        // A failed save shows the server's info text, and
                                                                                        // the button closes the whole activity.
                                                                                        dialogHelper.showDialog(context.getString(R.string.infoupdatedata), result.getString("info"), context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                                                            @Override
                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                finish();
                                                                                            }
                                                                                        });
                                                                                    }

                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        });

                                                            }

                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        // The stored login flag decides between the main panel with the status check and the login
        // prompt.
        if (prefManager.getBoolean("PREF_LOGIN")) {
            rlMain.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);

            checkKycStatus();

        } else {
            llLogin.setVisibility(View.VISIBLE);
            rlMain.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the server for the wallet account; "0000" means an account exists, any other code shows
     * the activation panel.
     */
    void checkKycStatus() {
        apiClient.fetchDokuStatus(new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getString("rescode").equalsIgnoreCase("0000")) {
                        // The id is shown and stored before the two follow-up calls, which both
                        // depend on it.
                        tvDokuId.setText(context.getString(R.string.dokuid) + " " + result.getString("dokuid"));
                        dokuId = result.getString("dokuid");
                        // Balance and customer-state requests are sent one after the other without
                        // waiting, so their replies may arrive in either order; each updates a
                        // different part of the screen.
                        apiClient.fetchBalance(result.getString("dokuid"), new ApiClient.ApiCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    // The balance string from the reply is shown as is after "Rp
                                    // ", with no number formatting.
                                    tvSaldo.setText("Rp " + result.getString("lastBalance"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        apiClient.fetchCustomerState(dokuId, new ApiClient.ApiCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    // The state is read from the nested customer object; a missing
                                    // key throws JSONException, which is printed and no panel
                                    // changes.
                                    if (result.getJSONObject("customer").getInt("state") != 5) {
                                        // Not verified yet: show the upgrade page
                                        apiClient.fetchUpgradeUrl(dokuId, new ApiClient.ApiCallback() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject result = new JSONObject(response);
                                                    if (result.getString("rescode").equalsIgnoreCase("0000")){
                                                        System.out.println("OK new file chooser");

                                                        llWebview.setVisibility(View.VISIBLE);
                                                        llDokuMain.setVisibility(View.GONE);
                                                        // This path turns on more WebView settings than the
                                                        // registration path: pages may open windows, use the
                                                        // wide viewport and run plugins.
                                                        WebSettings webSettings = webView.getSettings();
                                                        webSettings.setJavaScriptEnabled(true);

                                                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                                                        webSettings.setLoadWithOverviewMode(true);
                                                        webSettings.setUseWideViewPort(true);
                                                        webSettings.setPluginState(WebSettings.PluginState.ON);
                                                        webSettings.setAllowFileAccess(true);

                                                        webView.setWebViewClient(new DoquWebViewClient());
                                                        // The boolean overload forwards to the older
                                                        // three-argument overload, which is empty; returning
                                                        // true marks the message as handled.
                                                        webView.setWebChromeClient(new DoquWebChromeClient() {
                                                            @Override
                                                            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                                                onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                                                                return true;
                                                            }

                                                            @Override
                                                            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                                                            }

                                                        });

                                                        if (Build.VERSION.SDK_INT >= 19) {
                                                            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                                        }
                                                        else if(Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19) {
                                                            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                                        }

                                                        Map<String,String> extraHeaders = new HashMap<String, String>(2);
                                                        extraHeaders.put("Pragma", "no-cache");
                                                        extraHeaders.put("Cache-Control", "no-cache");
                                                        webView.loadUrl(result.getString("urlUpgrade"));
                                                        System.out.println("Load Url " + result.getString("urlUpgrade"));
                                                    } else {
                                                        System.out.println("Something wrong");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });


                                    } else {
                                        // Verified: show the Doku menu
                                        viewPager.setAdapter(new DoquPagerAdapter(getSupportFragmentManager()));
                                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                                        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                            @Override
                                            public void onTabSelected(TabLayout.Tab tab) {
                                                viewPager.setCurrentItem(tab.getPosition());
                                            }

                                            @Override
                                            public void onTabUnselected(TabLayout.Tab tab) {

                                            }

                                            @Override
                                            public void onTabReselected(TabLayout.Tab tab) {

                                            }
                                        });

                                        System.out.println("Kyc verified");
                                        llWebview.setVisibility(View.GONE);
                                        llDokuMain.setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    } else {
                        System.out.println("Saatnya aktifasi");
                        // Shown when no wallet account exists yet; btnAktifasi on this panel
                        // starts registration.
                        llAktifasi.setVisibility(View.VISIBLE);
                        llDokuMain.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Filters the cached regions by the search text on every change and redraws the list.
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
            // With an empty key every region matches, because its length 0 passes the size test
            // and every string contains "".
            String key = s.toString();
            int searchSize = key.length();
            filteredCities.clear();
            for (RegionItem region : provinces) {
                // A region is only considered when its city name is at least as long as the key,
                // even if the match is in the province; for example a 10-character key skips a
                // region whose city has 5 characters.
                if (searchSize <= region.getCity().length()) {
                    // Matching is a case-insensitive substring test on city or province, so "ban"
                    // matches "Bandung" and any province containing "ban".
                    if (region.getCity().toLowerCase().contains(s.toString().toLowerCase()) ||
                            region.getProvince().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredCities.add(region);
                    }
                }
            }
            refreshCityList();
        }
    };

    /**
     * A new adapter is built over filteredCities on each call; lvBandara must already be bound by
     * the city dialog.
     */
    void refreshCityList() {
        CityAdapter adapter = new CityAdapter(context, filteredCities, R.layout.list_kota);
        lvBandara.setAdapter(adapter);
    }

    /**
     * Fills the city list, using the cache when it has entries and fetching from the server only
     * while it is empty.
     */
    void loadProvinces() {
        // On a cache hit the filter list is reset to every region, so a new dialog starts
        // unfiltered.
        if (provinces.size() > 0) {
            filteredCities.clear();
            filteredCities.addAll(provinces);
            refreshCityList();
        } else {
            apiClient.fetchProvinces(new ApiClient.ApiCallback() {
                @Override
                public void onResponse(String response) {
                    // The cache is cleared before the reply is parsed, so a second reply replaces
                    // rather than appends.
                    provinces.clear();
                    try {
                        JSONObject result = new JSONObject(response);
                        JSONArray jsonArray = result.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject province = jsonArray.getJSONObject(i);
                            // Each entry of the info array becomes one RegionItem built from
                            // nama_prov and nama_kabkot in that order; a missing key aborts the
                            // loop with JSONException.
                            provinces.add(new RegionItem(province.getString("nama_prov"), province.getString("nama_kabkot")));
                        }
                        // The list is drawn only after every entry is parsed; a parse failure
                        // leaves it as it was.
                        filteredCities.addAll(provinces);
                        refreshCityList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 has a dialog; any other id returns null. DatePicker months run from 0, so the
        // start date 1980, 1, 1 is 1 February 1980.
        switch (id) {
            case 1:
                return new DatePickerDialog(this, dateSetListener, 1980, 1, 1);
        }
        return null;
    }

    /**
     * Prepends c until the length reaches n; for example "5", "0", 2 gives "05", while "12" or a
     * longer string is returned unchanged.
     */
    private static String padLeft(String s, String c, int n) {
        int sLen = s.length();
        if (sLen < n) {
            for (int i = sLen; i < n; i++) {
                s = c + s;
            }
        }
        return new String(s);
    }

    /**
     * Keep the last date picked in the dialog opened through onCreateDialog.
     */
    int pickedYear;
    int pickedMonth;
    int pickedDay;

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    pickedYear = year;
                    pickedMonth = month;
                    pickedDay = day;

                    // Example: year 1980, month 0, day 5 gives "Jan 05, 1980".
                    String date = monthNames[pickedMonth] + " " + padLeft(Integer.toString(pickedDay), "0", 2) + ", " + pickedYear;

                    etTglLahir.setText(date);
                }
            };

    /**
     * Top-up flow: validate the amount, confirm, ask for the PIN, send the transfer and reload the
     * screen on success. Its public (View) signature is the form a layout's android:onClick
     * attribute calls.
     */
    public void topup(View view) {

        Boolean cancel = false;

        final String amount = etTopup.getText().toString();

        // An empty field stops at the first check; otherwise the dots are stripped before
        // comparing, so "999" is refused with mintopup and "1.000" is accepted as 1000.
        if (amount.isEmpty()) {
            etTopup.setError(context.getString(R.string.isinominaltopup));
            etTopup.requestFocus();
            cancel = true;
        } else if (Integer.parseInt(amount.replaceAll("\\.", "")) < 1000) {
            etTopup.setError(context.getString(R.string.mintopup));
            cancel = true;
        }

        // "0" also fails the minimum check above; since setError replaces the previous message,
        // the nomnotnull text is the one shown.
        if (amount.equalsIgnoreCase("0")) {
            etTopup.setError(context.getString(R.string.nomnotnull));
            etTopup.requestFocus();
            cancel = true;
        }

        if (!cancel) {
            // The confirmation shows the dotless amount formatted as Rupiah by AppUtils in two
            // places of the message.
            dialogHelper.showConfirmDialog(context.getString(R.string.konftopup), context.getString(R.string.nomtopupdoku) + " " +
                    AppUtils.formatRupiah(Integer.parseInt(amount.replaceAll("\\.", ""))) + ".\n" +
                    context.getString(R.string.pindahsaldodoku) + (AppUtils.formatRupiah(Integer.parseInt(amount.replaceAll("\\.", "")))),
                    context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The PIN box accepts digits only and masks them as they are typed.
                            final EditText etPin = new EditText(context);
                            etPin.setInputType(InputType.TYPE_CLASS_NUMBER);
                            etPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            dialogHelper.showInputDialog(context.getString(R.string.inpinpay), etPin, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    //API Request Topup
                                    apiClient.transferDoku(amount.replaceAll("\\.", ""), etPin.getText().toString(), dokuId, new ApiClient.ApiCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject result = new JSONObject(response);
                                                // Only "0000" gives feedback: a dialog with the
                                                // amount and the remaining balancepin; any other
                                                // code shows nothing.
                                                if (result.getString("rescode").equalsIgnoreCase("0000")){
                                                    dialogHelper.showDialog(context.getString(R.string.infotopup),
                                                            context.getString(R.string.trxberhasildoku) + " " + AppUtils.formatRupiah(Integer.parseInt(amount.replaceAll("\\.", ""))) + ".\n " + context.getString(R.string.sisadepopin) + result.getString("balancepin"),
                                                            context.getString(R.string.btnsv), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Finishing and starting the same intent without
                                                                    // animation reloads the screen and with it the
                                                                    // balance.
                                                                    Intent intent = getIntent();
                                                                    finish();
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                }
                            });
                        }
                    });
        }


    }

    /**
     * Makes an empty .jpg in the public Pictures folder for the camera to write into;
     * createTempFile adds a unique part after the prefix, so the name looks like
     * JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg. Failure to create it is thrown as IOException to the
     * caller.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)      /* directory */
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the image chooser started by DoquWebChromeClient.onShowFileChooser.
        if (requestCode == 1) {
            if(filePathCallback != null) {
                Uri result = null;
                try{
                    if(resultCode == RESULT_OK) {
                        // A camera that wrote to EXTRA_OUTPUT may return a null intent, so the
                        // stored camera URI is used in that case.
                        result = (intent == null) ? cameraUri : intent.getData();
                    }
                } catch(Exception e) {
                    Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                }
                // The callback is answered even with null and then cleared, so the next file
                // request does not reuse it.
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
            // The chooser opened by DoquWebChromeClient waits on the array callback
            if (filePathCallbackArray != null) {
                Uri[] results = null;
                if (resultCode == RESULT_OK) {
                    // A gallery pick carries a data URI; a camera shot usually does not, so the
                    // path saved when the photo file was made is used instead.
                    if (intent != null && intent.getData() != null) {
                        results = new Uri[]{intent.getData()};
                    } else if (photoPath != null) {
                        results = new Uri[]{Uri.parse(photoPath)};
                    }
                }
                // Answering with null on cancel tells the WebView that no file was chosen;
                // clearing the field lets a later request start cleanly.
                filePathCallbackArray.onReceiveValue(results);
                filePathCallbackArray = null;
            }
        } else if (requestCode == 300){
            startActivity(getIntent());
            finish();
        }
    }

    /**
     * Keeps links inside the WebView, sends mailto links to an outside app, and shows one progress
     * dialog per page load.
     */
    public class DoquWebViewClient extends WebViewClient {

        /**
         * Non-null only while a load is running; onPageStarted creates it and onPageFinished
         * dismisses and clears it.
         */
        ProgressDialog progressDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "mailto:" is handed to an app through ACTION_VIEW; every other
            // URL is loaded in the same WebView. Returning true tells the WebView the URL has been
            // dealt with here.
            if (url.contains("mailto:")) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Redirects fire onPageStarted again; the null check keeps a second dialog from being
            // stacked on the first.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //REFRESH CACHE
            webView.clearCache(true);
            // The catch also covers a finish that arrives when no dialog exists, where isShowing
            // would be called on null.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Answers the page's file input by opening a chooser that offers the gallery and, when a photo
     * file can be made, the camera.
     */
    public class DoquWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {

            // A request still waiting is answered with null first, since only one callback is kept
            // at a time.
            if (filePathCallbackArray != null) {
                filePathCallbackArray.onReceiveValue(null);
            }
            filePathCallbackArray = valueCallback;
            System.out.println("Show Chooser");

            Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera option is only prepared when some app can handle the capture intent.
            if(intentPhoto.resolveActivity(context.getPackageManager())!=null){
                File photoFile = null;
                try{
                    photoFile = createImageFile();
                    intentPhoto.putExtra("PhotoPath", photoPath);
                } catch (IOException e){
                    Log.e(TAG, "Unable to create Image File", e);
                }

                // Without a photo file the camera intent is dropped, so the chooser offers only
                // the gallery.
                if(photoFile != null){
                    photoPath = "file:" + photoFile.getAbsolutePath();
                    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                } else{
                    intentPhoto = null;
                }

            }
            // The gallery intent is limited to openable images.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            Intent[] intentArray;
            if(intentPhoto != null){
                intentArray = new Intent[]{intentPhoto};
            } else{
                intentArray = new Intent[]{};
            }

            // The camera intent is added as an initial option next to the apps that answer the
            // gallery intent.
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, intent);
            chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Request code 1 must match the check in onActivityResult, which delivers the result
            // to filePathCallbackArray. Returning true means the callback will be answered later.
            startActivityForResult(chooser, 1);
            return true;
        }
    }

    /**
     * Returns the current account id, which is null until a status or registration reply has set
     * it.
     */
    public String getDokuId(){
        return dokuId;
    }

    /**
     * Supplies the three pager pages; FragmentStatePagerAdapter may destroy off-screen pages and
     * recreate them through getItem.
     */
    public class DoquPagerAdapter extends FragmentStatePagerAdapter {
        public DoquPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            // Positions follow the tab order set in onCreate; with getCount returning 3 the null
            // default is never returned.
            switch (position) {
                case 0:
                    fragment = new DokuActivityListFragment();
                    break;
                case 1:
                    fragment = new DokuTransferFragment();
                    break;
                case 2:
                    fragment = new DokuTokenFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow enabled in onCreate, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
