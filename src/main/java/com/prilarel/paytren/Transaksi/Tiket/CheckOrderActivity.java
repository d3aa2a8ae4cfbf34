/*
 * Shows the result of an order lookup. onCreate reads an email, a prefix and a token from the
 * launching intent and passes them to ApiStrings.checkOrder. The response callback fills the
 * header text views and inflates one order_detail row per entry of the returned item array. Each
 * row gets a resend button, which sends a request built from the item and the token, and a
 * download button, which builds a title and URL and hands them to downloadInvoice. Every row's
 * text is also appended to accumulatedDetail, which the print button passes to CetakStrukActivity.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilarel.paytren.CetakStrukActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.XorDecoder32;
import com.prilarel.paytren.Utility.XorStringDecoder;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.AddressKeys;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.XorDecoderAf;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.prilarel.paytren.Utility.RequestHelper.decrypt;

public class CheckOrderActivity extends AppCompatActivity {

    /**
     * Header views are looked up inside the checkOrder response, not in onCreate, so they stay
     * null until a response arrives.
     */
    TextView orderIdText;
    TextView dateText;
    TextView emailText;
    TextView phoneText;
    TextView priceText;
    TextView statusText;
    /**
     * These row views and the resend and download buttons are reassigned for every inflated row,
     * so after loading they refer only to the last row. Click handlers read their data from the
     * clicked view's tag or the captured item instead.
     */
    TextView titleText;
    TextView detailText;
    TextView detailOrderIdText;
    TextView detailPriceText;
    TextView orderTypeText;
    RelativeLayout orderDetailLayout;

    Button printButton;
    Button resendButton;
    Button downloadButton;

    LinearLayout itemsContainer;

    ApiStrings orderApi;
    /**
     * Built from the GERMAN locale, so thousands are grouped with dots.
     */
    DecimalFormat priceFormat;
    DialogHelper notificationHelper;


    /**
     * All three are set once from intent extras in onCreate. They are read later by the order
     * request, the resend URL and the download URL.
     */
    String orderToken;
    String customerEmail;
    String orderPrefix;

    /**
     * Starts empty and grows by one block per item on each response. The print button sends
     * whatever it holds at click time, so a click before the response sends the empty string.
     */
    String accumulatedDetail = "";


    /**
     * Queues url into the public Downloads directory, named title plus a decoded suffix, and shows
     * a toast. If canResolveIntent returns false, nothing is queued and a different toast is
     * shown.
     */
    private void downloadInvoice(String url, String title) {
        if (canResolveIntent(this)) {
            DownloadManager.Request downloadRequest = new DownloadManager.Request(
                    Uri.parse(url));
            downloadRequest.setDescription(Invoice.decode(""));
            downloadRequest.setTitle(title);
            // allowScanningByMediaScanner and setNotificationVisibility exist only from API 11, so
            // older devices skip them and keep the request's defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                downloadRequest.allowScanningByMediaScanner();
                downloadRequest
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            downloadRequest.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, title + AddressKeys.decode(""));

            // The cast assumes the decoded service name yields the DownloadManager service.
            DownloadManager downloadManager = (DownloadManager) getSystemService(Invoice.decode(""));
            downloadManager.enqueue(downloadRequest);

            Toast.makeText(
                    this,
                    AddressKeys.decode(""),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(CheckOrderActivity.this,
                    Invoice.decode(""),
                    Toast.LENGTH_LONG).show();
        }
    }

    // Returns true if an activity matching the decoded intent is installed.
    public static boolean canResolveIntent(Context context) {
        try {
            // DownloadManager only exists from API 9, so older devices report false before any
            // package lookup.
            if (android.os.Build.VERSION.SDK_INT < 9) {
                return false;
            }

            Intent playIntent = new Intent(AddressKeys.decode(""));
            playIntent.addCategory(Invoice.decode(""));
            playIntent.setClassName(AddressKeys.decode(""),
                    Invoice.decode(""));

            List<ResolveInfo> list = context.getPackageManager().
                    queryIntentActivities(playIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(AppUtils.getThemeResId(this));
        setContentView(R.layout.activity_check_order);

        orderApi = new ApiStrings(this);
        notificationHelper = new DialogHelper(this);
        // The cast relies on the locale's number instance being a DecimalFormat.
        priceFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

        Intent intent = getIntent();

        // A missing extra yields null, which is passed as-is to checkOrder and shown later as the
        // email.
        customerEmail = intent.getStringExtra(AddressKeys.decode(""));
        orderPrefix = intent.getStringExtra(Invoice.decode(""));
        orderToken = intent.getStringExtra(AddressKeys.decode(""));

        orderDetailLayout = (RelativeLayout) findViewById(R.id.rl_orderdetail);
        printButton = (Button) findViewById(R.id.btn_cetakStruk);

        // accumulatedDetail is read when the button is clicked, not when the listener is
        // registered, so it reflects every item loaded so far.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckOrderActivity.this, CetakStrukActivity.class);
                intent.putExtra(XorDecoderAf.decode(""), accumulatedDetail);
                startActivity(intent);
            }
        });

        orderApi.checkOrder(customerEmail, orderPrefix, orderToken, new ApiStrings.ResponseListener() {

            @Override
            public void onResponse(String response) {
                orderIdText = (TextView) findViewById(R.id.tv_orderid);
                dateText = (TextView) findViewById(R.id.tv_tanggal);
                emailText = (TextView) findViewById(R.id.tv_email);
                phoneText = (TextView) findViewById(R.id.tv_nohp);
                priceText = (TextView) findViewById(R.id.tv_harga);
                statusText = (TextView) findViewById(R.id.tv_status);

                // The detail layout is made visible before parsing, so it appears even if parsing
                // then fails.
                orderDetailLayout.setVisibility(View.VISIBLE);

                try {
                    JSONObject parentJson = new JSONObject(response).getJSONObject(decrypt(""));

                    orderIdText.setText(parentJson.getString(decrypt("")));
                    dateText.setText(parentJson.getString(decrypt("")));
                    emailText.setText(customerEmail);
                    phoneText.setText(parentJson.getString(decrypt("")));
                    // Three parts are joined: a field, a separator, and a number. The number is
                    // the amount string with its last three characters cut off, parsed and then
                    // grouped. For example, "150000.00" becomes "150000", then 150000, then
                    // "150.000" under GERMAN grouping.
                    priceText.setText(parentJson.getString(decrypt("")) + decrypt("") +
                            priceFormat.format(Integer.parseInt(parentJson.getString(decrypt(""))
                                            .substring(0, parentJson.getString(decrypt("")).length() - 3))
                            ));

                    statusText.setText(parentJson.getString(decrypt("")));

                    itemsContainer = (LinearLayout) findViewById(R.id.ll_orderdetail);

                    final JSONArray itemsArray = parentJson.getJSONArray(decrypt(""));
                    // A JSONException anywhere in an iteration ends the loop. Rows already added
                    // stay on screen, and later items are skipped.
                    for (int i = 0; i < itemsArray.length(); i++) {
                        View itemsView = getLayoutInflater()
                                .inflate(R.layout.order_detail, itemsContainer, false);
                        final JSONObject item = itemsArray.getJSONObject(i);

                        titleText = (TextView) itemsView.findViewById(R.id.tv_title);
                        detailOrderIdText = (TextView) itemsView.findViewById(R.id.tv_orderiddetail);
                        orderTypeText = (TextView) itemsView.findViewById(R.id.tv_order_type);
                        detailPriceText = (TextView) itemsView.findViewById(R.id.tv_order_harga);
                        detailText = (TextView) itemsView.findViewById(R.id.tv_order_detail);
                        resendButton = (Button) itemsView.findViewById(R.id.btn_reSend);

                        // The tag stores the item's value on the clicked button itself. This
                        // matters because the shared resendButton field is overwritten by later
                        // iterations.
                        resendButton.setTag(item.getString(decrypt("")));
                        resendButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The request string is the tag, a decoded separator, the token
                                // and a decoded suffix. The confirmation dialog, which appends the
                                // customer email, is shown for any response without inspecting its
                                // content.
                                orderApi.sendRequest(v.getTag().toString() + ApiClient.decode("") + orderToken + FlightBookingDetails.xorDecode(""), new ApiStrings.ResponseListener() {

                                            @Override
                                            public void onResponse(String response) {
                                                new DialogHelper(CheckOrderActivity.this)
                                                        .showMessage(StringXorDecoder.decode(""),
                                                                CustomerOrder.decode("") + customerEmail);
                                            }
                                        }
                                );
                            }
                        });

                        downloadButton = (Button) itemsView.findViewById(R.id.btn_download);
                        downloadButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Both values default to empty. The title is assigned before the
                                // URL, so if the URL lookup throws, the trace is printed and
                                // downloadInvoice still runs with the title set and an empty URL.
                                String downloadUrl = "", downloadTitle = "";
                                try {
                                    // item is a final local captured per iteration, so each row's
                                    // button reads its own item's fields.
                                    downloadTitle = orderPrefix + XorDecoder32.decode("") + item.getString(XorStringDecoder.decode("")) + XorDecoder32.decode("") + item.getString(XorStringDecoder.decode(""));
                                    downloadUrl = item.getString(XorDecoder32.decode(""))
                                            + XorStringDecoder.decode("") + orderToken;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                downloadInvoice(downloadUrl, downloadTitle);
                            }
                        });

                        JSONObject customerDetail = item.getJSONObject(decrypt(""));
                        JSONArray orderDetails = item.getJSONArray(decrypt(""));

                        String orderDetail = "";

                        // j counts from 1 for the displayed number while j - 1 indexes the array.
                        // With two entries, the text reads "1…" then "2…".
                        for (int j = 1; j <= orderDetails.length(); j++) {
                            JSONObject subDetail = orderDetails.getJSONObject(j - 1);

                            String subLabel = decrypt("");
                            // The bracketed label is used only when the sub-detail has that key;
                            // otherwise the decoded default is kept.
                            if (subDetail.has(decrypt("")))
                                subLabel =
                                        decrypt("")
                                                + subDetail.getString(decrypt(""))
                                                + decrypt("");

                            orderDetail += (
                                    j
                                            + decrypt("")
                                            + subDetail.getString(decrypt(""))
                                            + subLabel
                                            + subDetail.getString(decrypt(""))
                                            + decrypt("")
                            );
                        }

                        String amount = "";

                        // The amount segment is added only when customerDetail has the key;
                        // otherwise it stays empty.
                        if (customerDetail.has(decrypt("")))
                            amount = decrypt("") +
                                    customerDetail.getString(decrypt(""));

                        // Combines an item field, the optional amount, a customer field and the
                        // numbered order lines. The result is shown in the row and also reused in
                        // accumulatedDetail.
                        String customerName = decrypt("")
                                + item.getString(decrypt(""))
                                + amount

                                + decrypt("")
                                + customerDetail.getString(decrypt(""))
                                + decrypt("")

                                + orderDetail;
                        titleText.setText(item.getString(decrypt("")));
                        detailOrderIdText.setText(customerName);

                        // The row is added before accumulatedDetail is updated, so if the
                        // getString below throws, the row stays visible but its text is not
                        // accumulated.
                        itemsContainer.addView(itemsView);

                        // Each block is an item field, a separator, customerName and a trailing
                        // separator, in that order.
                        accumulatedDetail += item.getString(decrypt(""))
                                + decrypt("") + customerName + decrypt("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
