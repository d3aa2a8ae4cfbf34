/*
 * Shows a form for registering an aqiqah package and sends it through ApiClient once the user
 * confirms a summary and enters a PIN. onCreateView either returns a login prompt or inflates the
 * form and wires its click handlers, and onViewCreated then fetches the packages and fills the
 * spinner behind a fixed placeholder label. The city field opens a full-screen dialog whose list
 * is fetched through ApiClient.getCities, cached in bandaraAll and narrowed into bandaraFiltered
 * by a shared text watcher. Submitting runs validateForm, then a confirm dialog, then a PIN
 * dialog, then the registration call, whose reply leads to a success dialog and a switch to
 * FavoriteFragment.
 */
package com.prilarel.paytren.Transaksi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.prilarel.paytren.FavoriteFragment;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorDecoder24;
import com.prilarel.paytren.adapter.CityAdapter;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.DigitSeparator;
import com.prilarel.paytren.model.DokuItem;
import com.prilarel.paytren.model.StringDecoder;
import com.prilarel.paytren.model.TextUnscrambler;
import com.prilarel.paytren.model.TransactionRecord;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form views, package lists and city lists are instance fields because the click handlers,
 * dialogs and network callbacks created in different lifecycle methods all read and write them.
 */
public class AqiqahFragment extends Fragment {

    ApiClient apiClient;
    PrefsManager session;
    DialogHelper dialogHelper;
    RadioGroup paketGroup;
    RadioGroup menuPaketGroup;
    Context context;
    View view;
    Spinner paketSpinner;
    EditText kota, tglLahir, cariBandara;
    /**
     * Holds the main packages in the same order as their spinner labels after the placeholder, so
     * spinner position p maps to paketList index p - 1.
     */
    ArrayList<AqiqahPackage> paketList = new ArrayList<>();
    ArrayList<AqiqahPackage> paketTambahanList = new ArrayList<>();
    /**
     * bandaraAll caches every city from the last successful fetch, and bandaraFiltered is the
     * subset currently shown in the dialog list.
     */
    ArrayList<Airport> bandaraAll = new ArrayList<>();
    ArrayList<Airport> bandaraFiltered = new ArrayList<>();
    /**
     * Backing list of the package spinner; index 0 is the placeholder label and each later entry
     * matches one paketList element.
     */
    ArrayList<String> spinnerLabels = new ArrayList<>();
    EditText namaLengkap, bin, tempatLahir, alamat, nohp, pekerjaan, email;
    /**
     * The German locale groups thousands with dots, so 2500000 is shown as 2.500.000;
     * decimalFormat is this same instance cast, and is what formats prices.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
    /**
     * Points at the list inside the most recently opened city dialog, and updateBandaraAdapter
     * always writes to it.
     */
    ListView bandaraList;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as the context for helpers, dialogs and the later callbacks, which
        // also cast it to Activity and MainActivity.
        context = getActivity();
        apiClient = new ApiClient(context);
        dialogHelper = new DialogHelper(context);
        session = new PrefsManager(context);

        // When the stored flag is false only a login prompt is returned and none of the form
        // fields below are bound; onViewCreated checks the same flag so it never touches the
        // unbound spinner.
        if ( ! session.getBoolean2("") ) {
            return ViewFactory.createLoginPrompt(context, inflater, container);
        }
        view = inflater.inflate(R.layout.fragment_aqiqah, container, false);
        ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The fragment instance can outlive its view, so the lists are emptied before the
        // placeholder is put back at index 0 and onViewCreated appends packages again.
        spinnerLabels.clear();
        paketList.clear();
        spinnerLabels.add(getString(R.string.pilih_paket_aqiqah));
        paketGroup = (RadioGroup) view.findViewById(R.id.rg_paket);
        menuPaketGroup = (RadioGroup) view.findViewById(R.id.rg_menupaket);
        namaLengkap = (EditText) view.findViewById(R.id.et_namaLengkap);
        bin = (EditText) view.findViewById(R.id.et_bin);
        tempatLahir = (EditText) view.findViewById(R.id.et_tempatlahir);
        tglLahir = (EditText) view.findViewById(R.id.et_tgl_lahir);
        alamat = (EditText) view.findViewById(R.id.et_alamat);
        paketSpinner = (Spinner) view.findViewById(R.id.sp_paket);
        View submit = view.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a stored value above 1 lets the form be validated and sent; any other value
                // shows the upgrade dialog instead.
                if ( session.getInt2("") > 1 ) {
                    submitForm();
                } else {
                    dialogHelper.showUpgradeDialog();
                }
            }
        });
        kota = (EditText) view.findViewById(R.id.et_kota);

        kota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap, so cariBandara and bandaraList are rebound
                // to that dialog's views every time.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_pilih_kota);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.show();
                cariBandara = (EditText) dialog.findViewById(R.id.et_cariBandara);
                // The same searchWatcher instance is attached to each new search field, and it
                // filters the shared city lists.
                cariBandara.addTextChangedListener(searchWatcher);
                bandaraList = (ListView) dialog.findViewById(R.id.lv_bandara);
                bandaraList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
                    {
                        Airport bandara = (Airport) parent.getItemAtPosition(position);
                        // Only entries of type 0 can be picked; tapping any other entry leaves the
                        // dialog open and the city field unchanged.
                        if ( bandara.getType() == 0 ) {
                            kota.setText(bandara.getName());
                            dialog.dismiss();
                        }
                    }
                });
                // Called after the list listener is set, so the list is filled either at once from
                // the cache or later when the fetch returns.
                loadBandaraList();
            }
        });
        nohp = (EditText) view.findViewById(R.id.et_nohp);
        pekerjaan = (EditText) view.findViewById(R.id.et_pekerjaan);
        email = (EditText) view.findViewById(R.id.et_email);

        tglLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker is handed the birth-date field itself rather than a value to
                // return.
                dialogHelper.showDatePicker(tglLahir);
            }
        });

        return view;
    }

    /**
     * Clears old errors, then checks each field in screen order and collects a message and a view
     * for each failure. Only the first failure is shown in a dialog and focused, and the method
     * returns true when nothing failed. For example, with an empty name and an empty email both
     * fields get error marks, but the dialog shows the name message.
     */
    public boolean validateForm() {
        namaLengkap.setError(null);
        email.setError(null);
        nohp.setError(null);
        bin.setError(null);
        kota.setError(null);
        alamat.setError(null);
        tglLahir.setError(null);
        pekerjaan.setError(null);
        tempatLahir.setError(null);

        // Field text is read only after the old errors are cleared, so each call starts from a
        // clean state.
        String nl = namaLengkap.getText().toString();
        String bi = bin.getText().toString();
        String tpl = tempatLahir.getText().toString();
        String dob = tglLahir.getText().toString();
        String almt = alamat.getText().toString();
        String knt = kota.getText().toString();
        String hp1 = nohp.getText().toString();
        String pk = pekerjaan.getText().toString();
        String em = email.getText().toString();
        boolean cancel = false;
        ArrayList<String> necessaryInputs = new ArrayList<String>();
        ArrayList<View> views = new ArrayList<View>();

        if( TextUtils.isEmpty(nl) ){
            namaLengkap.setError(context.getString(R.string.msanp));
            necessaryInputs.add(context.getString(R.string.msanp));
            views.add(namaLengkap);
            cancel = true;
        } else if( ! nl.matches(DigitSeparator.decode("")) ){
            namaLengkap.setError(context.getString(R.string.msanm));
            necessaryInputs.add(context.getString(R.string.msanm));
            views.add(namaLengkap);
            cancel = true;
        }if( TextUtils.isEmpty(bi) ){
            bin.setError(context.getString(R.string.msanan));
            necessaryInputs.add(context.getString(R.string.msanan));
            views.add(bin);
            cancel = true;
        }if( TextUtils.isEmpty(tpl) ){
            tempatLahir.setError(context.getString(R.string.msatpn));
            necessaryInputs.add(context.getString(R.string.msatpn));
            views.add(tempatLahir);
            cancel = true;
        }if( TextUtils.isEmpty(dob) ){
            tglLahir.setError(context.getString(R.string.msatgn));
            necessaryInputs.add(context.getString(R.string.msatgn));
            views.add(tglLahir);
            cancel = true;
        }if( TextUtils.isEmpty(almt) ){
            alamat.setError(context.getString(R.string.msaaln));
            necessaryInputs.add(context.getString(R.string.msaaln));
            views.add(alamat);
            cancel = true;
        }if( TextUtils.isEmpty(knt) ){
            kota.setError(context.getString(R.string.msaktn));
            necessaryInputs.add(context.getString(R.string.msaktn));
            views.add(kota);
            cancel = true;
        }if( TextUtils.isEmpty(hp1) ){
            nohp.setError(context.getString(R.string.msahpn));
            necessaryInputs.add(context.getString(R.string.msahpn));
            views.add(nohp);
            cancel = true;
        }if( TextUtils.isEmpty(pk) ){
            pekerjaan.setError(context.getString(R.string.msakn));
            necessaryInputs.add(context.getString(R.string.msakn));
            views.add(pekerjaan);
            cancel = true;
        }if(TextUtils.isEmpty(em)){
            email.setError(context.getString(R.string.rqemail));
            necessaryInputs.add(context.getString(R.string.rqemail));
            views.add(email);
            cancel = true;
        }else if(!em.contains(StringDecoder.decode(""))){
            email.setError(context.getString(R.string.femail));
            necessaryInputs.add(context.getString(R.string.femail));
            views.add(email);
            cancel = true;
        }if ( paketSpinner.getSelectedItemPosition() <= 0 ) {
            // position 0 is the "choose a package" placeholder; -1 means no package list has loaded
            necessaryInputs.add(context.getString(R.string.msapktn));
            // The package choice has no text field to hold an error, so the radio group is the
            // view that receives focus.
            views.add(paketGroup);
            cancel = true;
        }
        if (cancel) {
            // Index 0 holds the earliest failed check in screen order, so the dialog and the focus
            // refer to the same field.
            dialogHelper.showTextDialog(context.getString(R.string.lengkapidata), necessaryInputs.get(0));
            views.get(0).requestFocus();
        }
        return !cancel;
    }

    /**
     * Validates first and returns quietly on failure, since validateForm has already shown its
     * dialog.
     */
    public void submitForm() {
        if( ! validateForm() ){
            return;
        } else {
            // spinner entries are offset by one because of the placeholder label
            AqiqahPackage aqiqahPackage = paketList.get(paketSpinner.getSelectedItemPosition() - 1);
            // Name, id and price are captured now, so the request later sends this package's id
            // even if the spinner changes while the dialogs are open.
            String packageName = aqiqahPackage.getName();
            String packageId = aqiqahPackage.getId();
            // The price string is parsed as an Integer and then grouped, for example "2500000"
            // becomes "2.500.000"; a non-numeric price throws NumberFormatException here.
            String deposEditFormatted = decimalFormat.format( Integer.valueOf( aqiqahPackage.getPrice() ) );
            // The summary joins each label and its current field value with decoded separators,
            // and only ends in the formatted price and the continue prompt; the positive button
            // goes on to the PIN step.
            dialogHelper.showNegativeConfirmDialog(context.getString(R.string.msaknf), context.getString(R.string.msaknfd) + DigitSeparator.decode("") + namaLengkap.getText().toString() + StringDecoder.decode("") + context.getString(R.string.bin) + DigitSeparator.decode("") + bin.getText().toString() + StringDecoder.decode("") + context.getString(R.string.tempatlahir) + DigitSeparator.decode("") + tempatLahir.getText().toString() + StringDecoder.decode("") + context.getString(R.string.tanggallahir) + DigitSeparator.decode("") + tglLahir.getText().toString() + StringDecoder.decode("") + context.getString(R.string.alamat) + DigitSeparator.decode("") + alamat.getText().toString() + StringDecoder.decode("") + context.getString(R.string.kota) + DigitSeparator.decode("") + kota.getText().toString() + StringDecoder.decode("") + context.getString(R.string.hp) + DigitSeparator.decode("") + nohp.getText().toString() + StringDecoder.decode("") + context.getString(R.string.pekerjaan) + DigitSeparator.decode("") + pekerjaan.getText().toString() + StringDecoder.decode("") + context.getString(R.string.email) + DigitSeparator.decode("") + email.getText().toString() + StringDecoder.decode("") + context.getString(R.string.paketaqiqah) + packageName + context.getString(R.string.ndeposit) + DigitSeparator.decode("") + deposEditFormatted + StringDecoder.decode("") + context.getString(R.string.nlanjut), context.getString(R.string.lanjutkan), context.getString(R.string.batal), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int which) {
                    // The PIN field accepts digits only and masks them as they are typed.
                    final EditText pinInput = new EditText(context);
                    pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    dialogHelper.showInputDialog(context.getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Field values are read again at the moment the PIN is confirmed, and
                            // note that email is passed before occupation in this argument order.
                            apiClient.registerAqiqah(
                                    namaLengkap.getText().toString(),
                                    bin.getText().toString(),
                                    tempatLahir.getText().toString(),
                                    tglLahir.getText().toString(),
                                    alamat.getText().toString(),
                                    kota.getText().toString(),
                                    nohp.getText().toString(),
                                    email.getText().toString(),
                                    pekerjaan.getText().toString(),
                                    packageId,
                                    pinInput.getText().toString(), new ApiClient.ResponseCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                // The reply must be a JSON object with a message
                                                // field; that message is appended to the thank-you
                                                // text.
                                                JSONObject res = new JSONObject(response);
                                                String message = res.getString(Airport.decode(""));
                                                dialogHelper.showConfirmDialog(context.getString(R.string.pendaftaransukses), context.getString(R.string.aqterimakasih) + message, XorDecoder24.decode(""), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ((MainActivity)context).replaceFragment(new FavoriteFragment());
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                // A reply that cannot be parsed only prints a stack
                                                // trace, so the user sees no success dialog and the
                                                // form stays open.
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
     * Only afterTextChanged does any work, rebuilding the filtered city list from the full cache
     * on every edit.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //Nothing to do
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A city matches when its name or code contains the query, ignoring case. Cities whose
            // name is shorter than the query are skipped before either test, so the query
            // "jakarta" (7 characters) never matches a city named "Bogor" (5 characters), even by
            // its code.
            String inputStr = s.toString();
            int inputLen = inputStr.length();
            bandaraFiltered.clear();
            for(Airport city: bandaraAll)
            {
                if(inputLen <= city.getName().length()) {
                    if( city.getName().toLowerCase().contains( s.toString().toLowerCase() ) || city.getCode().toLowerCase().contains( s.toString().toLowerCase() ) ) {
                        bandaraFiltered.add(city);
                    }
                }
            }
            // The adapter is rebuilt after every edit so the list reflects the new bandaraFiltered
            // contents.
            updateBandaraAdapter();
        }
    };

    /**
     * Creates a new CityAdapter over bandaraFiltered each time, and depends on bandaraList already
     * being bound by an opened city dialog.
     */
    void updateBandaraAdapter(){
        CityAdapter bandaraAdapter = new CityAdapter(context, bandaraFiltered, R.layout.list_kota);
        bandaraList.setAdapter(bandaraAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view check adds a guard to the flag check in onCreateView, so no fetch starts while
        // only the login prompt is shown.
        if ( ! session.getBoolean2("") || view == null ) return;
        // Each product is routed by a type field into paketList, with a matching spinner label, or
        // into paketTambahanList; products of any other type are dropped.
        apiClient.getAqiqahPackages(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject productsRes = new JSONObject(response);
                    JSONArray products = productsRes.getJSONArray(TransactionRecord.decode(""));
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);
                        if ( product.getString(TextUnscrambler.decode("")).equalsIgnoreCase(TransactionRecord.decode("")) ) {
                            // The package and its spinner label are added in the same pass, which
                            // keeps spinner position p aligned with paketList index p - 1.
                            paketList.add(new AqiqahPackage(product.getString(TextUnscrambler.decode("")), product.getString(TransactionRecord.decode("")), product.getString(TextUnscrambler.decode("")), product.getString(TransactionRecord.decode("")), product.getString(TextUnscrambler.decode("")), 0, ""));
                            // The label joins two product fields and the grouped price, and a
                            // non-numeric price throws NumberFormatException here.
                            spinnerLabels.add(product.getString(TransactionRecord.decode("")) + TextUnscrambler.decode("") + product.getString(TransactionRecord.decode("")) + TextUnscrambler.decode("") + decimalFormat.format(Integer.valueOf(product.getString(TransactionRecord.decode("")))));
                        } else if ( product.getString(TextUnscrambler.decode("")).equalsIgnoreCase(TransactionRecord.decode("")) ) {
                            paketTambahanList.add(new AqiqahPackage(product.getString(TextUnscrambler.decode("")), product.getString(TransactionRecord.decode("")), product.getString(TextUnscrambler.decode("")), product.getString(TransactionRecord.decode("")), product.getString(TextUnscrambler.decode("")), 0, ""));
                        }
                    }
                    // The adapter is only attached after the whole array has been read, so a
                    // JSONException partway through leaves the spinner without packages.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.list_spinnerquis, spinnerLabels);
                    paketSpinner.setAdapter(dataAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only defers to the superclass; nothing is reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When cities are already cached, the filter is reset to the full list and no request is made;
     * otherwise the cities are fetched through ApiClient.getCities.
     */
    void loadBandaraList(){
        if( bandaraAll.size() > 0 ){
            bandaraFiltered.clear();
            bandaraFiltered.addAll(bandaraAll);
            updateBandaraAdapter();
            return;
        }
        apiClient.getCities(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The cache is emptied first so that a repeated fetch cannot add the same cities
                // twice.
                bandaraAll.clear();
                try {
                    JSONObject dt = new JSONObject(response);
                    JSONArray dataBandara = dt.getJSONArray(DokuItem.decode(""));

                    for (int i = 0; i < dataBandara.length(); i++) {
                        JSONObject kotaName = dataBandara.getJSONObject(i);
                        // Each city entry is built from two string fields of the JSON item.
                        bandaraAll.add(new Airport(kotaName
                                .getString(BandaraJsonKeys.decode("")), kotaName
                                .getString(DokuItem.decode(""))));
                    }
                    // A newly opened dialog starts with the whole list shown, before any search
                    // text is typed.
                    bandaraFiltered.addAll(bandaraAll);
                    updateBandaraAdapter();
                } catch (JSONException e) {
                    // On a parse error the adapter is not refreshed, so the dialog keeps whatever
                    // list it had.
                    e.printStackTrace();
                }
            }
        });
    }
}
