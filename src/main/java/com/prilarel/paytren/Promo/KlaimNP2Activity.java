/*
 * Lets a member claim a product: it first asks the server for the claim status, then shows either
 * a claim form, the products already claimed with an umrah registration option, or a dialog that
 * closes the screen for members who may not claim. The form takes a product from a spinner and a
 * pickup-or-delivery choice, and for delivery an address and a city picked from a searchable
 * full-screen dialog. Cities are fetched through ApiClient.getCities, cached in allCities and
 * filtered into filteredCities as the user types. submit checks the form, asks for confirmation,
 * sends the claim through submitClaim and reloads the status once the result is acknowledged.
 */
package com.prilarel.paytren.Promo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.adapter.SingleTextAdapter;
import com.prilarel.paytren.model.AddressKeys;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.MenuItem3;
import com.prilarel.paytren.model.PaymentReceipt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KlaimNP2Activity extends AppCompatActivity {
    Context context;
    ApiClient cityApi;
    DialogHelper dialogHelper;
    /**
     * These are parallel lists: position i in the product spinner shows productNames[i] and sends
     * productCodes[i]; onCreate puts the placeholder at index 0 with an empty code.
     */
    ArrayList<String> productCodes = new ArrayList<>(), productNames = new ArrayList<>();
    Spinner productSpinner;
    RadioGroup deliveryGroup;
    EditText addressInput, cityInput;
    Dialog cityDialog;
    ListView cityList;
    LinearLayout deliveryLayout;
    EditText cityFilterInput;
    /**
     * allCities caches the full fetched list; filteredCities is what the city list shows, rebuilt
     * from allCities on every filter change.
     */
    ArrayList<NamedCodeItem> allCities = new ArrayList<>();
    ArrayList<NamedCodeItem> filteredCities = new ArrayList<>();
    LinearLayout claimLayout, claimedLayout, umrahLayout;
    TextView claimedProductText, registeredUmrahText;

    /**
     * Set only when a city row is tapped, because cityInput shows just the name; it stays empty if
     * no city has been picked and is sent with the claim either way.
     */
    String selectedCityCode = "";
    TextWatcher cityFilterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Keeps each city whose name contains the typed text, ignoring case; names shorter than
        // the text are skipped because they cannot contain it. Typing "ba" keeps both "Bandung"
        // and "Surabaya", and an empty filter keeps every city.
        @Override
        public void afterTextChanged(Editable s) {
            String filterString = s.toString();
            int textLength = filterString.length();
            filteredCities.clear();
            for(NamedCodeItem city : allCities){
                if (textLength <= city.getName().length()) {
                    if(city.getName().toLowerCase().contains(filterString.toString().toLowerCase())){
                        filteredCities.add(city);
                    }
                }
            }
            refreshCityList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klaim_np2);

        context = this;
        dialogHelper = new DialogHelper(context);
        cityApi = new ApiClient(context);
        productNames.add(getString(R.string.pilih_produk_np2));
        productCodes.add("");

        productSpinner = (Spinner)findViewById(R.id.sp_produknp2);
        deliveryGroup = (RadioGroup)findViewById(R.id.rg_pengambilanproduk);
        addressInput = (EditText)findViewById(R.id.et_alamat);
        cityInput = (EditText)findViewById(R.id.et_kota);
        cityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String k = GifDecoder.decodeString("");
                System.out.println(k);
                // A new dialog is built on every tap of the city field, so the watcher and the row
                // click listener are attached again to that dialog's views before loadCities fills
                // its list.
                cityDialog = new Dialog(context);
                cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cityDialog.setContentView(R.layout.dialog_listkota);
                // The window is sized to fill the screen after the content is set and before the
                // field lookups, which search this dialog's views, not the activity's.
                cityDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cityDialog.show();
                cityFilterInput = (EditText)cityDialog.findViewById(R.id.et_carikota);
                cityFilterInput.addTextChangedListener(cityFilterWatcher);
                cityList = (ListView)cityDialog.findViewById(R.id.lv_kota);
                cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        NamedCodeItem selectedCity = (NamedCodeItem)adapterView.getItemAtPosition(i);
                        cityInput.setText(selectedCity.getName());
                        selectedCityCode = selectedCity.getCode();
                        cityDialog.dismiss();
                    }
                });
                loadCities();
            }
        });
        claimLayout = (LinearLayout)findViewById(R.id.ll_claim);
        claimedLayout = (LinearLayout)findViewById(R.id.ll_claimed);
        umrahLayout = (LinearLayout)findViewById(R.id.ll_daftarumrah);
        registeredUmrahText = (TextView)findViewById(R.id.tv_terdaftarumrah);
        claimedProductText = (TextView)findViewById(R.id.tv_produkclaimed);

        deliveryLayout = (LinearLayout)findViewById(R.id.ll_dikirim);
        // Only delivery shows the address section; submit uses that section's visibility to decide
        // whether address and city are required.
        deliveryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == R.id.rb_dikirim){
                    deliveryLayout.setVisibility(View.VISIBLE);
                }
                if(i == R.id.rb_ambildikantor){
                    deliveryLayout.setVisibility(View.GONE);
                }
            }
        });

        loadClaimStatus();

    }

    /**
     * Hides all four sections first, so only the ones chosen by the response end up visible; it
     * runs from onCreate and again after a claim result is acknowledged.
     */
    void loadClaimStatus(){
        claimLayout.setVisibility(View.GONE);
        claimedLayout.setVisibility(View.GONE);
        umrahLayout.setVisibility(View.GONE);
        registeredUmrahText.setVisibility(View.GONE);
        cityApi.getClaimStatus(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject data = new JSONObject(response);
                    // Any value other than 31 in this status field shows a dialog whose button
                    // finishes the activity, so the member never reaches the form.
                    if(data.getInt(ActionKeys2.decode("")) != 31){
                        dialogHelper.showConfirmDialog("", getString(R.string.fitur_ini_hanya_tersedia_untuk_member_titanium),
                                PaymentReceipt.decode(""), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }
                    else{
                        // Matching either condition shows the claim form and loads the products
                        // that can be chosen; otherwise the claimed-products view is shown.
                        if((data.getInt(PaymentReceipt.decode("")) == 0 && data.getInt(ActionKeys2.decode("")) == 0) ||
                                (data.getInt(PaymentReceipt.decode("")) == 1 && data.getInt(ActionKeys2.decode("")) == 0 && data.getInt(PaymentReceipt.decode("")) == 168)){
                            claimedLayout.setVisibility(View.GONE);
                            claimLayout.setVisibility(View.VISIBLE);
                            JSONArray acceptedProducts = data.getJSONArray(ActionKeys2.decode(""));
                            // Each product adds its code and its label at the same index, which
                            // keeps the two lists aligned with spinner positions.
                            for(int i = 0; i< acceptedProducts.length(); i++){
                                JSONObject dp = acceptedProducts.getJSONObject(i);
                                productCodes.add(dp.getString(""));
                                String bv = "";
                                // The label gets a suffix with this field's value only when the
                                // field is non-zero.
                                if(dp.getInt(PaymentReceipt.decode("")) != 0){
                                    bv = ActionKeys2.decode("") + dp.getString(PaymentReceipt.decode(""));
                                }
                                productNames.add(dp.getString(ActionKeys2.decode(""))+bv);
                                // A new adapter is set on every pass, so after the loop the
                                // spinner shows the placeholder plus every product.
                                ArrayAdapter<String> pAdapter = new ArrayAdapter<String>(context, R.layout.list_spinner, productNames);
                                productSpinner.setAdapter(pAdapter);
                            }
                        }
                        else{
                            claimedLayout.setVisibility(View.VISIBLE);
                            String claimedProduct = "";
                            // For each claimed entry, the inner loop searches a product array by
                            // code, ignoring case, and appends every match's name with a
                            // separator, building one text of all claimed products.
                            JSONArray claimed = data.getJSONArray(PaymentReceipt.decode(""));
                            for(int i = 0; i < claimed.length(); i++){
                                JSONObject c = claimed.getJSONObject(i);
                                String productCode = c.getString(ActionKeys2.decode(""));
                                JSONArray ap = data.getJSONArray(PaymentReceipt.decode(""));
                                for(int j = 0; j < ap.length(); j++){
                                    JSONObject pdt = ap.getJSONObject(j);
                                    if(pdt.getString(ActionKeys2.decode("")).equalsIgnoreCase(productCode)){
                                        claimedProduct += pdt.getString(PaymentReceipt.decode("")) + ActionKeys2.decode("");
                                        System.out.println(claimedProduct);
                                    }
                                }
                            }
                            claimedProductText.setText(claimedProduct);
                            // The umrah part is shown only when this flag is 1: one value of the
                            // second flag shows the registration button section and any other
                            // shows the already-registered text.
                            if(data.getInt(PaymentReceipt.decode("")) == 1){
                                if(data.getInt(ActionKeys2.decode("")) == 0){
                                    umrahLayout.setVisibility(View.VISIBLE);
                                }
                                else{
                                    registeredUmrahText.setVisibility(View.VISIBLE);
                                }
                            }
                            claimLayout.setVisibility(View.GONE);
                        }
                    }
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Clears old field errors, then runs every check and collects failures in e; if both the
     * delivery choice and the product are missing, two text dialogs are opened in turn.
     */
    public void submit(View v){
        String city = cityInput.getText().toString(), address = addressInput.getText().toString(), deliveryType = "";
        boolean e = false;
        cityInput.setError(null); addressInput.setError(null);
        if(deliveryGroup.getCheckedRadioButtonId() == -1){
            e = true;
            dialogHelper.showTextDialog("", getString(R.string.pilih_jenis_pengambilan));
        }
        if(productSpinner.getSelectedItemPosition() == 0){
            e = true;
            dialogHelper.showTextDialog("", getString(R.string.pilih_produk_np2));
        }
        // Address and city are required only while the delivery section is visible, so choosing
        // office pickup with an empty address still passes.
        if(city.isEmpty() && deliveryLayout.getVisibility() == View.VISIBLE){
            cityInput.setError(getString(R.string.isi_kota_tujuan));
            e = true;
        }
        if(address.isEmpty() && deliveryLayout.getVisibility() == View.VISIBLE){
            addressInput.setError(getString(R.string.masukkan_alamat_pengirim));
            e = true;
        }
        if(!e){
            String deliveryCode;
            // deliveryType is only text for the confirmation message: the pickup label, or the
            // delivery label followed by the address, a separator and the city.
            if(deliveryGroup.getCheckedRadioButtonId() == R.id.rb_ambildikantor){
                deliveryType = getString(R.string.ambil_dikantor);
                deliveryCode = "";
            }
            else{
                deliveryType = getString(R.string.dikirim_kealamat) + address + AddressKeys.decode("") + city;
                deliveryCode = "";
            }
            dialogHelper.showNegativeConfirmDialog(getString(R.string.konfirmasi_np2),
                    getString(R.string.produk_np2_anda) + productSpinner.getSelectedItem().toString() + GifDecoder.decodeString("") + deliveryType,
                    getString(R.string.lanjutkan), getString(R.string.batal), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The spinner position can index productCodes directly because both
                            // lists were filled at the same indices.
                            String productCode = productCodes.get(productSpinner.getSelectedItemPosition());
                            // Address and city code are sent even for office pickup, holding
                            // whatever the fields last contained.
                            cityApi.submitClaim(productCode, deliveryCode, address, selectedCityCode, new ApiClient.ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    try{
                                        JSONObject result = new JSONObject(response);
                                        dialogHelper.showConfirmDialog(getString(R.string.info),
                                                result.getString(ApiPath.decode("")), Dividers.decode(""), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Reloading after the user acknowledges the result
                                                        // switches the screen to match the new claim state.
                                                        loadClaimStatus();
                                                    }
                                                });
                                    }
                                    catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * A new adapter is built over filteredCities on each call, so the list always reflects the
     * latest filter.
     */
    void refreshCityList(){
        SingleTextAdapter cityAdapter = new SingleTextAdapter(context, filteredCities);
        cityList.setAdapter(cityAdapter);
    }
    void loadCities(){
        // With a filled cache the list is reset to every city without a request; an empty cache,
        // such as after a failed fetch, makes each dialog opening request the cities again.
        if(allCities.size() > 0){
            filteredCities.clear();
            filteredCities.addAll(allCities);
            refreshCityList();
        }
        else{
            cityApi.getCities(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    allCities.clear();
                    try{
                        JSONObject result = new JSONObject(response);
                        JSONArray cities = result.getJSONArray(Invoice.decode(""));
                        for(int i = 0; i <cities.length(); i++){
                            JSONObject city = cities.getJSONObject(i);
                            // Each city is stored with three fields from the response, and only
                            // its name and code are used on this screen.
                            allCities.add(new NamedCodeItem(city.getString(""), city.getString(MenuItem3.decode("")), city.getString(Invoice.decode(""))));
                        }
                        filteredCities.addAll(allCities);

                        refreshCityList();
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Opens the umrah registration screen without finishing this one, so back returns here.
     */
    public void daftarumrah(View v){
        Intent intent = new Intent(context, PendaftaranUmrahActivity.class);
        startActivity(intent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's home button closes the screen as back does.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
