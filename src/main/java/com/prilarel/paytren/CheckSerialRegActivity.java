/*
 * Checks a registration serial typed by the user and, depending on its prefix, queries the server
 * through one of two ApiClient calls before opening the matching registration screen. cekserial
 * relies on onCreate having set up the input field, the API client and the dialog helper. The
 * serial is upper-cased and must be 12 or 13 characters long; otherwise an error is shown on the
 * field and no request is made.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.model.ApiPath;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.City;
import com.prilarel.paytren.model.DokuItem;
import com.prilarel.paytren.model.Invoice;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSerialRegActivity extends AppCompatActivity {

    Context context;
    EditText serialEditText;
    ApiClient apiClient;
    String serialNumber;
    DialogHelper alertHelper;

    /**
     * Takes a View so it can serve as a click handler, and clears any earlier field error before
     * validating again.
     */
    public void cekserial(View view) {

        serialEditText.setError(null);
        serialNumber = serialEditText.getText().toString().toUpperCase();

        boolean cancel = false;
        View focusView = null;

        // Only lengths 12 and 13 pass; for example, an 11-character serial sets the error and
        // focuses the field. Passing this check also keeps the later substring calls within
        // bounds.
        if (!(serialNumber.length() == 12 || serialNumber.length() == 13)) {
            serialEditText.setError(getString(R.string.digitserialk));
            focusView = serialEditText;
            cancel = true;
        }

        if (cancel) {
            // focusView is set whenever cancel is true, so it is not null here.
            focusView.requestFocus();
        } else {

            System.out.println(new StringBuilder().insert(0, FlightBookingDetails.xorDecode("")).append(serialNumber.substring(0, 2)).toString());
            // The serial prefix decides which registration flow is used
            if (serialNumber.substring(0, 3).equalsIgnoreCase(Category.decode(""))) {
                // Forwards the serial, together with a value read from the response, to
                // RegistActivity; a JSONException is only printed, so the user sees no message.
                apiClient.cekserial(serialNumber, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String responseString) {
                        try {
                            JSONObject object = new JSONObject(responseString);
                            System.out.println(DokuItem.decode(""));
                            startActivity(new Intent(context, RegistActivity.class)
                                    .putExtra(City.decode(""), object.getString(DokuItem.decode("")))
                                    .putExtra(City.decode(""), serialNumber));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                apiClient.checkRegistrationSerial(serialNumber, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String responseString) {
                        try {
                            JSONObject object = new JSONObject(responseString);
                            // The status field is compared case-insensitively with two accepted
                            // values; either one opens RegistrasiActivity with the serial, and any
                            // other value shows a text dialog built from the response.
                            if (object.getString(Invoice.decode("")).equalsIgnoreCase(ApiPath.decode(""))
                                    || object.getString(Invoice.decode("")).equalsIgnoreCase(ApiPath.decode(""))) {
                                startActivity(new Intent(context, RegistrasiActivity.class)
                                        .putExtra(Invoice.decode(""), object.getString(ApiPath.decode("")))
                                        .putExtra(Invoice.decode(""), serialNumber));
                            } else {
                                alertHelper.showTextDialog(ApiPath.decode(""), new StringBuilder().insert(0, Invoice.decode(""))
                                        .append(object.getString(ApiPath.decode(""))).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(AppUtils.getThemeId(this));
        setContentView(R.layout.activity_check_serial_reg);

        context = CheckSerialRegActivity.this;
        serialEditText = (EditText) findViewById(R.id.et_regserial);
        apiClient = new ApiClient(context);
        alertHelper = new DialogHelper(context);
    }
}
